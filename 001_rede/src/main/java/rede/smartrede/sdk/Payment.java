/*
 * A Parcelable payment record passed between apps inside Intents. The caller sets amount, type and
 * installments, and the result side adds status, reference, transaction number and a Receipt.
 * Parceling turns the whole object into JSON with the shared Gson instance, compresses it, and
 * writes a length prefix followed by the bytes; unparceling reads them back in that same order.
 */
package rede.smartrede.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Objects;

public class Payment implements Parcelable {

    private long amount;
    private FlexTipoPagamento paymentType;
    /**
     * Defaults to one installment, so a Payment built without a count counts as a single payment.
     */
    private int installments = 1;

    private String referenceId;
    private PaymentStatus status;
    private String transactionNumber;

    private boolean debit;

    private Receipt receipt;

    public Payment() {
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public boolean isDebit() {
        return debit;
    }

    public void setDebit(boolean debit) {
        this.debit = debit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String jsonPayload = null;
        // The whole object goes through Gson, so a new field is parceled without extra code. On
        // IOException only a log entry is made and no bytes reach the parcel.
        try {
            Gson gson = Utils.getGsonObject();
            jsonPayload = gson.toJson(this);
            byte[] compressedPayload = Utils.compress(jsonPayload);
            parcel.writeInt(compressedPayload.length);
            parcel.writeByteArray(compressedPayload);
        } catch (IOException e) {
            Log.e("Payment", "Error while parceling Payment object", e);
        }
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel source) {
            try{
                // The length is read first to size the buffer, matching the order in
                // writeToParcel. Parcel.readByteArray throws a RuntimeException when the buffer
                // size differs from the stored array length.
                int payloadLength = source.readInt();
                byte[] payload = new byte[payloadLength];
                source.readByteArray(payload);

                // Decompression or JSON errors are caught here and return null instead of
                // throwing, so a receiver can get a null Payment.
                try {
                    String jsonPayload = Utils.decompress(payload);
                    Gson gson = Utils.getGsonObject();
                    return gson.fromJson(jsonPayload, Payment.class);
                } catch (Exception e) {
                    Log.e("Payment", "Exception occured while unparceling Payment object", e);
                    return null;
                }

            }catch (RuntimeException e) {
                Log.e("Payment", "Error while unparceling Payment object", e);
                return null;
            }
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    } ;

    public int getInstallments() {
        return installments;
    }

    public void setInstallments(int installments) {
        // Non-positive values fall back to a single installment
        if (installments > 0) {
            this.installments = installments;
        } else {
            this.installments = 1;
        }
    }

    public FlexTipoPagamento getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(FlexTipoPagamento paymentType) {
        this.paymentType = paymentType;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    @Override
    public String toString() {
        return "Payment{" +
                "amount=" + amount +
                ", paymentType=" + paymentType +
                ", installments=" + installments +
                ", referenceId='" + referenceId + '\'' +
                ", status=" + status +
                ", transactionNumber='" + transactionNumber + '\'' +
                ", debit=" + debit +
                ", receipt=" + receipt +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Payment payment = (Payment) o;
        // Payment type and status are enums, so == is enough for them. The strings and the Receipt
        // use Objects.equals, which allows nulls on either side.
        return getAmount() == payment.getAmount() &&
                getInstallments() == payment.getInstallments() &&
                isDebit() == payment.isDebit() &&
                getPaymentType() == payment.getPaymentType() &&
                Objects.equals(getReferenceId(), payment.getReferenceId()) &&
                getStatus() == payment.getStatus() &&
                Objects.equals(getTransactionNumber(), payment.getTransactionNumber()) &&
                Objects.equals(getReceipt(), payment.getReceipt());
    }

    @Override
    public int hashCode() {
        return Objects.hash(amount, paymentType, installments, referenceId, status, transactionNumber, debit, receipt);
    }
}
