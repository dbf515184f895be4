/*
 * Builds and reads back the SDK's payment, reversal, reprint and authentication intents on a
 * Robolectric application. It shows which payment and authentication requests the validators
 * refuse, and with which ValidationError. Payments and authentication requests or responses are
 * sent through Parcel and Intent and must come back equal. Receipt parsing of date, installments
 * and installment value is checked on its own, including the fallbacks for missing or unreadable
 * text.
 */
package rede.smartrede;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rede.smartrede.sdk.AuthenticationRequest;
import rede.smartrede.sdk.AuthenticationResponse;
import rede.smartrede.sdk.AuthenticationType;
import rede.smartrede.sdk.AuthenticationValidator;
import rede.smartrede.sdk.AuthorizationStatus;
import rede.smartrede.sdk.FlexTipoPagamento;
import rede.smartrede.sdk.IntentBuilder;
import rede.smartrede.sdk.Intents;
import rede.smartrede.sdk.Payment;
import rede.smartrede.sdk.PaymentStatus;
import rede.smartrede.sdk.Receipt;
import rede.smartrede.sdk.RedeAuthentication;
import rede.smartrede.sdk.RedeAuthenticationValidationException;
import rede.smartrede.sdk.RedePaymentValidationError;
import rede.smartrede.sdk.RedePayments;
import rede.smartrede.sdk.ValidationError;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private Application app;
    private RedePayments payments;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        payments = RedePayments.getInstance(app);
    }

    @Test
    public void paymentIntentCarriesThePaymentAndTheCaller() {
        // The built intent carries the payment plus the calling app's package and the SDK version.
        // An intent with no version extra reports "1".
        Intent intent = payments.intentForPaymentBuilder(FlexTipoPagamento.CREDITO_PARCELADO, 15000)
                .setInstallments(3).build();
        assertEquals("rede.smartrede.sdk.COLLECT_PAYMENT", intent.getAction());
        assertTrue(Intents.isIntentForPayment(intent));
        Payment payment = RedePayments.getPaymentFromIntent(intent);
        assertEquals(15000, payment.getAmount());
        assertEquals(3, payment.getInstallments());
        assertEquals(FlexTipoPagamento.CREDITO_PARCELADO, payment.getPaymentType());
        assertEquals(app.getPackageName(), IntentBuilder.getAppId(intent));
        assertEquals("4.1.1", IntentBuilder.getSdkVersion(intent));
        assertEquals("1", IntentBuilder.getSdkVersion(new Intent()));
    }

    /**
     * Returns null when the builder accepts the request, otherwise the ValidationError carried by
     * the thrown RedePaymentValidationError.
     */
    private static ValidationError refusal(FlexTipoPagamento type, long amount, int installments) {
        try {
            RedePayments.getInstance(RuntimeEnvironment.getApplication())
                    .intentForPaymentBuilder(type, amount).setInstallments(installments).build();
            return null;
        } catch (RedePaymentValidationError e) {
            return e.getValidationError();
        }
    }

    @Test
    public void invalidPaymentsAreRefused() {
        // The amount limit falls between the two tested values: 999,999,999 passes and
        // 1,000,000,000 is too big. Debit refuses 2 installments, and the issuer-installment
        // credit type refuses 1. A voucher is accepted even with 0 installments.
        assertEquals(ValidationError.MISSING_PAYMENT_TYPE, refusal(null, 100, 1));
        assertEquals(ValidationError.PAYMENT_AMOUNT_NOT_POSITIVE, refusal(FlexTipoPagamento.DEBITO, 0, 1));
        assertEquals(ValidationError.PAYMENT_AMOUNT_TOO_BIG, refusal(FlexTipoPagamento.PIX, 1_000_000_000L, 1));
        assertEquals(ValidationError.INSTALLMENTS_NUMBER_INVALID, refusal(FlexTipoPagamento.DEBITO, 100, 2));
        assertEquals(ValidationError.INSTALLMENTS_NUMBER_INVALID, refusal(FlexTipoPagamento.CREDITO_PARCELADO_EMISSOR, 100, 1));
        assertEquals(ValidationError.INSTALLMENTS_NUMBER_TOO_BIG, refusal(FlexTipoPagamento.CREDITO_PARCELADO, 100, 100));
        assertNull(refusal(FlexTipoPagamento.VOUCHER, 999_999_999L, 0));
    }

    @Test
    public void reversalPadsTheAuteAndReprintAsksForTheLastReceipt() {
        // The id is left-padded with zeros to six digits ("4711" becomes "004711"). Six digits
        // pass unchanged, and seven throw IllegalArgumentException.
        Intent reversal = payments.intentForReversal("4711");
        assertTrue(Intents.isIntentForReversal(reversal));
        assertEquals("004711", reversal.getStringExtra("EXTRA_AUTE"));
        assertEquals("123456", payments.intentForReversal("123456").getStringExtra("EXTRA_AUTE"));
        assertThrows(IllegalArgumentException.class, () -> payments.intentForReversal("1234567"));
        assertTrue(Intents.isIntentForReversal(payments.intentForReversal()));
        Intent reprint = payments.intentForReprint();
        assertTrue(Intents.isIntentForReprint(reprint));
        assertFalse(Intents.isIntentForPayment(reprint));
    }

    @Test
    public void paymentResponseSurvivesAParcel() {
        Receipt receipt = new Receipt();
        receipt.setStoreName("Loja");
        receipt.setValue(150.0);
        receipt.setInstallments("3X");
        receipt.setInstallmentValue("3X R$ 1.050,25");
        Payment payment = new Payment();
        payment.setAmount(15000);
        payment.setPaymentType(FlexTipoPagamento.CREDITO_PARCELADO);
        payment.setInstallments(3);
        payment.setStatus(PaymentStatus.AUTHORIZED);
        payment.setReceipt(receipt);

        // The position must go back to 0 after writing, because reading starts at the current data
        // position.
        Parcel parcel = Parcel.obtain();
        payment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Payment read = Payment.CREATOR.createFromParcel(parcel);
        assertEquals(payment, read);
        assertEquals(payment, RedePayments.getPaymentFromIntent(Intents.intentForPaymentResponse(payment)));

        // These bytes are not a Payment, and createFromParcel returns null for them rather than
        // throwing.
        Parcel broken = Parcel.obtain();
        broken.writeInt(4);
        broken.writeByteArray(new byte[]{1, 2, 3, 4});
        broken.setDataPosition(0);
        assertNull(Payment.CREATOR.createFromParcel(broken));
    }

    @Test
    public void receiptTextIsParsed() {
        Receipt receipt = new Receipt();
        // The date string is read day first, then month, with the time parsed separately.
        receipt.setDate("05/03/2026", "09:07");
        assertEquals(5, receipt.getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, receipt.getDate().get(Calendar.MONTH));
        assertEquals(2026, receipt.getDate().get(Calendar.YEAR));
        assertEquals(9, receipt.getDate().get(Calendar.HOUR_OF_DAY));
        // The leading number is taken as the installment count: "12 X R$ 10,00" gives 12, and null
        // falls back to 1.
        receipt.setInstallments("12 X R$ 10,00");
        assertEquals(12, receipt.getInstallments());
        receipt.setInstallments((String) null);
        assertEquals(1, receipt.getInstallments());
        receipt.setValue(99.9);
        // "R$ 1.234,56" is read with "." as the thousands separator and "," as the decimal point,
        // giving 1234.56. Text with no amount falls back to the receipt's value, 99.9.
        receipt.setInstallmentValue("R$ 1.234,56");
        assertEquals(1234.56, receipt.getInstallmentValue(), 0.0);
        receipt.setInstallmentValue("sem parcela");
        assertEquals(99.9, receipt.getInstallmentValue(), 0.0);
    }

    @Test
    public void authenticationFromAnAppNotListedIsRefused() {
        // This test application's package is not among those allowed, so the builder refuses it
        // with PACKAGE_NAME_INVALID before any other check result is seen.
        RedeAuthenticationValidationException e = assertThrows(RedeAuthenticationValidationException.class, () ->
                RedeAuthentication.Companion.getInstance(app)
                        .intentForAuthenticationBuilder(AuthenticationType.OPERATION_WITH_VALUE_AND_PIN, "Compra", 100)
                        .build());
        assertEquals(ValidationError.PACKAGE_NAME_INVALID, e.getValidationError());
    }

    private static ValidationError authenticationRefusal(AuthenticationType type, long amount) {
        try {
            // The package name is passed straight to the validator. This one is accepted (a
            // zero-amount PIN-only request returns null below), so the other rules are what decide
            // each result.
            AuthenticationValidator.validateTransaction(new AuthenticationRequest(amount, type, "Compra"), "br.com.userede.tokcompra.l400");
            return null;
        } catch (RedeAuthenticationValidationException e) {
            return e.getValidationError();
        }
    }

    @Test
    public void authenticationRulesOfTheValidator() {
        // A positive amount is required for the value-and-PIN type but not for PIN-only. The same
        // 1,000,000,000 limit as for payments applies to PIN change.
        assertEquals(ValidationError.MISSING_AUTHENTICATION_TYPE, authenticationRefusal(null, 100));
        assertEquals(ValidationError.AUTHENTICATION_AMOUNT_NOT_POSITIVE, authenticationRefusal(AuthenticationType.OPERATION_WITH_VALUE_AND_PIN, 0));
        assertNull(authenticationRefusal(AuthenticationType.OPERATION_WITH_ONLY_PIN, 0));
        assertEquals(ValidationError.AUTHENTICATION_AMOUNT_TOO_BIG, authenticationRefusal(AuthenticationType.OPERATION_WITH_CHANGE_PIN, 1_000_000_000L));
    }

    @Test
    public void authenticationRequestAndResponseAreReadBack() {
        AuthenticationRequest request = new AuthenticationRequest(100, AuthenticationType.OPERATION_WITH_ONLY_PIN, "Senha");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(request, 0);
        parcel.setDataPosition(0);
        AuthenticationRequest read = parcel.readParcelable(AuthenticationRequest.class.getClassLoader());
        assertEquals(request, read);
        // The action and extra key alone make the intent count as an authentication intent, and
        // the request is recovered from it unchanged.
        Intent served = new Intent("rede.smartrede.sdk.COLLECT_AUTHENTICATION")
                .putExtra("rede.smartrede.sdk.INTENT_EXTRAS_AUTHENTICATION", read);
        assertTrue(Intents.isIntentForAuthentication(served));
        assertEquals(request, RedeAuthentication.Companion.getAuthenticationRequestFromIntent(served));

        AuthenticationResponse response = new AuthenticationResponse(AuthorizationStatus.AUTHORIZED,
                "5448280000000007=2512", Map.of("9F27", "80"), "A1B2C3", null);
        Intent answer = Intents.intentForAuthenticationResponse(response);
        assertEquals(response, RedeAuthentication.Companion.getAuthenticationResponseFromIntent(answer));
    }
}
