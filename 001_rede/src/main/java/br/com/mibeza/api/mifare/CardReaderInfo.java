/*
 * Holds the details of one detected card (category, card type, channel, serial number and
 * attribute bytes), all fixed at construction, with read-only getters and a toString that prints
 * both arrays element by element.
 */
package br.com.mibeza.api.mifare;

import java.util.Arrays;

public class CardReaderInfo {

    private final int category;
    private final int cardType;
    private final int cardChannel;
    private final byte[] serialNum;
    private final byte[] attribute;

    public CardReaderInfo(int category, int cardType, int cardChannel, byte[] serialNum, byte[] attribute) {
        this.category = category;
        this.cardType = cardType;
        this.cardChannel = cardChannel;
        // The arrays are stored exactly as passed, and the getters return that same reference, so
        // a change made through either side shows up in the other.
        this.serialNum = serialNum;
        this.attribute = attribute;
    }

    public int getCategory() {
        return category;
    }

    public int getCardType() {
        return cardType;
    }

    public int getCardChannel() {
        return cardChannel;
    }

    public byte[] getSerialNum() {
        return serialNum;
    }

    public byte[] getAttribute() {
        return attribute;
    }

    @Override
    public String toString() {
        return "CardReaderInfo{" +
                "category=" + category +
                ", cardType=" + cardType +
                ", cardChannel=" + cardChannel +
                ", serialNum=" + Arrays.toString(serialNum) +
                ", attribute=" + Arrays.toString(attribute) +
                '}';
    }
}
