/*
 * Receipt data attached to a Payment, filled partly from formatted text. Date and hour strings are
 * parsed into a Calendar, an installment text such as "3 X" into a count, and the amount after
 * "R$" into a number. Some deprecated and current accessor pairs share one field. equals, hashCode
 * and toString cover every field, and toString labels the shared fields by their current names.
 */
package rede.smartrede.sdk;

import java.util.Calendar;
import java.util.Objects;

public class Receipt {

    private String storeName;
    /**
     * Set only by setDate, which starts from the current time. Any part the strings do not supply
     * keeps the value it had when setDate was called.
     */
    private Calendar date;
    private double value;
    private String AUTO;
    private String NSU;
    private String issueName;
    private String flag;
    private String terminalNumber;
    private String CV;
    private String AID;
    private String ARQC;
    private int installments;
    private double installmentValue;
    private String CNPJ;
    private String operationType;
    private String maskedPan;
    private String pixTransactionId;

    public Receipt() {

    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * The date needs the day digits at positions 0–1, the month at 3–4 and the year at 6–9. The
     * hour needs hours at 0–1 and minutes at 3–4. A month of 03 is stored as Calendar index 2,
     * because Calendar months start at 0.
     */
    public void setDate(String date, String hour) {
        // A null date keeps today's date, and a null hour keeps the current hour and minute.
        // Seconds and milliseconds always come from the moment of the call.
        Calendar calendar = Calendar.getInstance();

        if (date != null) {
            // A short string throws StringIndexOutOfBoundsException, and non-numeric digits throw
            // NumberFormatException. The field is assigned only at the end, so after either
            // exception the previous date stays in place.
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date.substring(0, 2)));
            calendar.set(Calendar.MONTH, Integer.valueOf(date.substring(3, 5)) - 1);
            calendar.set(Calendar.YEAR, Integer.valueOf(date.substring(6, 10)));
        }

        if (hour != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.valueOf(hour.substring(3, 5)));
        }

        this.date = calendar;
    }

    public double getValue() {
        return value;
    }

    /**
     * The Double is unboxed, so a null argument throws NullPointerException.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    public String getAUTO() {
        return AUTO;
    }

    public void setAUTO(String AUTO) {
        this.AUTO = AUTO;
    }

    public String getNSU() {
        return NSU;
    }

    public void setNSU(String NSU) {
        this.NSU = NSU;
    }

    /** @deprecated use {@link #getIssuerName()} instead */
    @Deprecated
    public String getIssueName() {
        return issueName;
    }

    /** @deprecated use {@link #setIssuerName(String)} instead */
    @Deprecated
    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    /**
     * Reads the same field as the deprecated getIssueName, so old and new accessors can be mixed.
     */
    public String getIssuerName() {
        return issueName;
    }

    public void setIssuerName(String issuerName) {
        this.issueName = issuerName;
    }

    /** @deprecated use {@link #getCardHolderName()} instead */
    @Deprecated
    public String getFlag() {
        return flag;
    }

    /** @deprecated use {@link #setCardHolderName(String)} instead */
    @Deprecated
    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Shares the flag field with the deprecated getFlag and setFlag, so a value set through either
     * name is read through both.
     */
    public String getCardHolderName() {
        return flag;
    }

    public void setCardHolderName(String cardHolderName) {
        this.flag = cardHolderName;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public void setTerminalNumber(String terminalNumber) {
        this.terminalNumber = terminalNumber;
    }

    public String getCV() {
        return CV;
    }

    public void setCV(String CV) {
        this.CV = CV;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getARQC() {
        return ARQC;
    }

    public void setARQC(String ARQC) {
        this.ARQC = ARQC;
    }

    public int getInstallments() {
        return installments;
    }

    public void setInstallments(int installments) {
        this.installments = installments;
    }

    /**
     * Takes the number before the first uppercase "X": "10 X" gives 10. A null text, or one
     * without "X" (such as "10x"), gives 1. Non-integer text before the "X" throws
     * NumberFormatException.
     */
    public void setInstallments(String installments) {
        int value = 1;

        if (installments != null) {
            int pos = installments.indexOf("X");

            if (pos >= 0) {
                value = Integer.valueOf(installments.substring(0, pos).trim());
            }
        }

        this.installments = value;
    }


    public double getInstallmentValue() {
        return installmentValue;
    }


    /**
     * The Double is unboxed, so a null argument throws NullPointerException.
     */
    public void setInstallmentValue(Double installmentValue) {
        this.installmentValue = installmentValue;
    }

    public void setInstallmentValue(String installments) {
        // If the text is null or has no "R$", the result falls back to getValue(). setValue must
        // therefore run first for that fallback to hold the receipt total.
        double value = getValue();

        if (installments != null) {
            int pos = installments.indexOf("R$");

            if (pos >= 0) {
                String s = installments.substring(pos + 2, installments.length()).trim();

                // Dots are removed before commas become dots, or the new decimal point would be
                // stripped as well. Example: "R$ 1.234,56" becomes "1234,56", then "1234.56",
                // which parses to 1234.56.
                s = s.replace(".", "").replace(",", ".");

                value = Double.valueOf(s);
            }
        }

        this.installmentValue = value;
    }

    public String getCNPJ() {
        return CNPJ;
    }


    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getPixTransactionId() { return pixTransactionId; }

    public void setPixTransactionId(String pixTransactionId) { this.pixTransactionId = pixTransactionId; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Receipt receipt = (Receipt) o;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // This matches the boxed Double hashing that hashCode uses.
        return Double.compare(receipt.value, value) == 0 &&
                installments == receipt.installments &&
                Double.compare(receipt.installmentValue, installmentValue) == 0 &&
                Objects.equals(storeName, receipt.storeName) &&
                Objects.equals(date, receipt.date) &&
                Objects.equals(AUTO, receipt.AUTO) &&
                Objects.equals(NSU, receipt.NSU) &&
                Objects.equals(issueName, receipt.issueName) &&
                Objects.equals(flag, receipt.flag) &&
                Objects.equals(terminalNumber, receipt.terminalNumber) &&
                Objects.equals(CV, receipt.CV) &&
                Objects.equals(AID, receipt.AID) &&
                Objects.equals(ARQC, receipt.ARQC) &&
                Objects.equals(CNPJ, receipt.CNPJ) &&
                Objects.equals(operationType, receipt.operationType) &&
                Objects.equals(maskedPan, receipt.maskedPan) &&
                Objects.equals(pixTransactionId, receipt.pixTransactionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(storeName, date, value, AUTO, NSU, issueName, flag, terminalNumber, CV, AID, ARQC, installments, installmentValue, CNPJ, operationType, maskedPan, pixTransactionId);
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "storeName='" + storeName + '\'' +
                ", date=" + date +
                ", value=" + value +
                ", AUTO='" + AUTO + '\'' +
                ", NSU='" + NSU + '\'' +
                ", issuerName='" + issueName + '\'' +
                ", cardHolderName='" + flag + '\'' +
                ", terminalNumber='" + terminalNumber + '\'' +
                ", CV='" + CV + '\'' +
                ", AID='" + AID + '\'' +
                ", ARQC='" + ARQC + '\'' +
                ", installments=" + installments +
                ", installmentValue=" + installmentValue +
                ", CNPJ='" + CNPJ + '\'' +
                ", operationType='" + operationType + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", pixTransactionId='" + pixTransactionId + '\'' +
                '}';
    }
}
