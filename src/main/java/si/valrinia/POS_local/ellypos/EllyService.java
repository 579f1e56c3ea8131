/*
 * Client for a payment-gateway REST API: it builds JSON requests, sends them through HttpIOClient
 * and maps the replies into the app's payment models. initialize, called directly or through the
 * config constructor, must run first because it creates and opens the HTTP client against the
 * configured base URL. authenticate must then succeed, since every payment and terminal call reads
 * the scheme and token from httpToken. Each public call clears lastError first and records a
 * failure through setLastErrorFromHttp. authenticate then throws, while the other calls return
 * null or false. languageIso2 is sent as Accept-Language on the start, cancel and void requests.
 */
package si.valrinia.POS_local.ellypos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import si.valrinia.POS_local.ellypos.ellymodels.EllyAuthRequestModel;
import si.valrinia.POS_local.ellypos.ellymodels.EllyAuthResponseModel;
import si.valrinia.POS_local.ellypos.ellymodels.EllyPaymentRequestModel;
import si.valrinia.POS_local.ellypos.ellymodels.EllyPaymentResponseModel;
import si.valrinia.POS_local.ellypos.ellymodels.EllyVoidRequestModel;
import si.valrinia.POS_local.ellypos.utils.HttpIOClient;
import si.valrinia.POS_local.ellypos.utils.HttpIOClientOptions;
import si.valrinia.POS_local.ellypos.utils.HttpIORequest;
import si.valrinia.POS_local.ellypos.utils.HttpIOResponse;
import si.valrinia.POS_local.ellypos.utils.HttpIOResponseEntity;
import si.valrinia.POS_local.ellypos.utils.HttpIOToken;

/**
 * Contains methods for working with the Elly POS API for Java
 */
public class EllyService implements EllyServiceInterface
{
    /**
     * Paths relative to the configured base URL. Placeholders in braces are replaced with
     * URL-encoded values before sending.
     */
    private static final String TERMINAL_LIST_URL = "/payment-gateway/ecr/rest/terminals";
    private static final String PAYMENT_START_URL = "/payment-gateway/ecr/rest/payment";
    private static final String PAYMENT_INFO_URL = "/payment-gateway/ecr/rest/payment/{ecrTransactionId}";
    private static final String PAYMENT_RESEND_URL = "/payment-gateway/ecr/rest/payment/{ecrTransactionId}/resend-notification";
    private static final String PAYMENT_CANCEL_URL = "/payment-gateway/ecr/rest/payment/{ecrTransactionId}/cancel";
    private static final String PAYMENT_VOID_URL = "/payment-gateway/ecr/rest/payment/{ecrTransactionId}/void";
    private static final String AUTHENTICATE_ECR_URL = "/payment-gateway/auth/rest/ecr/{ecrId}/authenticate";
    private static final String AUTHENTICATE_TERMINAL_URL = "/payment-gateway/auth/rest/terminal/{terminalId}/authenticate";
    private HttpIOClient httpIo;
    /**
     * Null until authenticate receives a body. Any payment or terminal call made before then
     * throws NullPointerException on httpToken.getScheme().
     */
    private HttpIOToken httpToken;
    private EllyConfigModel config;
    /**
     * Cleared at the start of each public call, so it describes only the most recent operation.
     */
    private EllyErrorModel lastError;
    /**
     * Defaults to "en" until setLanguageIso2 changes it.
     */
    private String languageIso2 = "en";

    /**
     * Default constructor
     */
    public EllyService()
    {
    }

    /**
     * Constructor, automatically initializes the service with the given config
     *
     * @param config config to use
     */
    public EllyService(EllyConfigModel config)
    {
        this.initialize(config);
    }


    /**
     * Initializes the service with the given config
     *
     * @param config config to use
     *
     * @return true
     */
    @Override
    public boolean initialize(EllyConfigModel config)
    {
        this.config = config;
        HttpIOClientOptions options = new HttpIOClientOptions();
        options.setBaseUrl(config.getBaseUrl());
        // The config gives seconds and the client takes milliseconds, so 30 becomes 30000.
        options.setTimeout(config.getTimeoutSeconds() * 1000);
        // Each call builds and opens a new client that replaces the field.
        this.httpIo = new HttpIOClient(options);
        this.httpIo.open();
        return true;
    }

    /**
     * Retrieves information about the last error that occurred
     *
     * @return Error object, null if no errors occurred for the last operation
     */
    @Override
    public EllyErrorModel getLastError()
    {
        return this.lastError;
    }

    /**
     * Gets the currently set language for the service, used in messages etc.
     * The language is the language Elly POS returns to the ECR, not the value from {@link si.valrinia.POS_local.ellypos.utils.HttpIOClientOptions}
     *
     * @return currently set language
     */
    @Override
    public String getLanguageIso2()
    {
        return this.languageIso2;
    }

    /**
     * Sets the language for the service, used in messages etc.
     * The language is the language Elly POS returns to the ECR, not the value from {@link si.valrinia.POS_local.ellypos.utils.HttpIOClientOptions}
     *
     * @param languageIso2 currently set language
     */
    @Override
    public void setLanguageIso2(String languageIso2)
    {
        this.languageIso2 = languageIso2;
    }

    /**
     * Generates a new payment/transaction identifier
     *
     * @return new identifier
     */
    @Override
    public String generateIdentifier()
    {
        // A random UUID string of 36 characters, usable as the payment identifier sent in
        // startPayment.
        return UUID.randomUUID().toString();
    }

    /**
     * Authenticate to Elly POS with the given config
     *
     * @return true if successful; throws on failure
     */
    @Override
    public boolean authenticate() throws Exception, ExecutionException, InterruptedException
    {
        this.lastError = null;

        String url;
        try
        {
            // URLEncoder turns a space into "+", so ECR id "pos 1" gives
            // ".../ecr/pos+1/authenticate". UTF-8 must be supported on every Java platform, so the
            // catch below is not expected to run.
            url = AUTHENTICATE_ECR_URL.replace("{ecrId}", URLEncoder.encode(this.config.getEcrIdentifier(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

        EllyAuthRequestModel data = new EllyAuthRequestModel();
        // The ECR secret travels in the JSON body, not in the URL.
        data.setSecret(this.config.getEcrSecret());
        String json = JsonService.serializeObject(data);

        HttpIORequest request = new HttpIORequest();
        request.setUrl(url);
        request.setBody(json);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);

        HttpIOResponseEntity<EllyAuthResponseModel> response = null;
        try
        {
            // An IOException is rethrown as RuntimeException without setting lastError.
            response = this.httpIo.httpPostJson(request, EllyAuthResponseModel.class);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        // lastError is recorded first. The thrown message is the response body when there is one,
        // otherwise the response's toString, or a fixed text for a null response.
        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            if (response == null)
            {
                throw new Exception("Unknown error during authentication: elly server returned null");
            }
            else if (response.getContentString() == null)
            {
                throw new Exception("Unknown error during authentication: " + response.toString());
            }
            else if (response.getContentString() != null)
            {
                throw new Exception(response.getContentString());
            }
        }

        // The token is replaced only when the body was deserialized. A success with no entity
        // still returns true but keeps any earlier token.
        if (response.isSuccess() && response.getContentEntity() != null)
        {
            this.httpToken = new HttpIOToken();
            this.httpToken.setScheme("Bearer");
            this.httpToken.setToken(response.getContentEntity().getJwt());
            this.httpToken.setExpiresDate(response.getContentEntity().getExpiresOn());
        }

        return true;
    }

    /**
     * Initiates a payment process for the given payment info model
     *
     * @param paymentInfo payment info
     *
     * @return the payment status with the initial status
     */
    @Override
    public EllyPaymentStatusModel startPayment(EllyPaymentInfoModel paymentInfo) throws IOException, ExecutionException, InterruptedException
    {
        this.lastError = null;

        EllyPaymentRequestModel data = new EllyPaymentRequestModel();
        data.setEcrTransactionId(paymentInfo.getPaymentIdentifier());
        data.setTerminalId(paymentInfo.getTerminalIdentifier());
        data.setReferenceNo(paymentInfo.getReferenceNumber());
        data.setCurrency(paymentInfo.getCurrencyCode());
        data.setAmount(paymentInfo.getAmount());
        // The acceptance deadline is now plus the timeout, so 60 seconds gives a time 60000 ms
        // after the call.
        data.setMustAcceptBy(new Date(System.currentTimeMillis() + (paymentInfo.getTimeoutSeconds() * 1000)));
        // Sent with an empty item list.
        data.setItems(new ArrayList<>());
        String json = JsonService.serializeObject(data);

        HttpIORequest request = new HttpIORequest();
        request.setUrl(PAYMENT_START_URL);
        request.setBody(json);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());
        request.addHeader("Accept-Language", this.languageIso2);

        // The raw response type is used here, so the content is cast to the payment response model
        // below.
        HttpIOResponseEntity response = this.httpIo.httpPostJson(request, EllyPaymentResponseModel.class);
        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return null;
        }
        return this.setPaymentStatusFromResponse((EllyPaymentResponseModel) response.getContentEntity());
    }

    /**
     * Returns the payment status for the given payment identifier
     *
     * @param paymentIdentifier payment identifier to get info for
     *
     * @return the payment status
     */
    @Override
    public EllyPaymentStatusModel getPaymentInfo(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException
    {
        this.lastError = null;

        // The identifier is URL-encoded into the path. A UUID from generateIdentifier passes
        // through unchanged.
        String url = PAYMENT_INFO_URL.replace("{ecrTransactionId}", URLEncoder.encode(paymentIdentifier, "UTF-8"));

        HttpIORequest request = new HttpIORequest();
        request.setUrl(url);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());

        HttpIOResponseEntity response = this.httpIo.httpGet(request, EllyPaymentResponseModel.class);
        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return null;
        }
        return this.setPaymentStatusFromResponse((EllyPaymentResponseModel) response.getContentEntity());
    }

    /**
     * Requests Elly POS to resend a payment notification
     *
     * @param paymentIdentifier payment identifier to resend
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean resendPayment(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException
    {
        this.lastError = null;

        String url = PAYMENT_RESEND_URL.replace("{ecrTransactionId}", URLEncoder.encode(paymentIdentifier, "UTF-8"));

        HttpIORequest request = new HttpIORequest();
        request.setUrl(url);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());

        // Sent as a GET. Its reply content is not read, only the success flag.
        HttpIOResponseEntity response = this.httpIo.httpGet(request, EllyPaymentResponseModel.class);

        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return false;
        }

        // Always true at this point, because failures return false above.
        return response.isSuccess();
    }

    /**
     * Requests Elly POS to cancel a payment request
     *
     * @param paymentIdentifier payment identifier to cancel
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean cancelPayment(String paymentIdentifier) throws IOException, ExecutionException, InterruptedException
    {
        this.lastError = null;

        String url = PAYMENT_CANCEL_URL.replace("{ecrTransactionId}", URLEncoder.encode(paymentIdentifier, "UTF-8"));

        HttpIORequest request = new HttpIORequest();
        request.setUrl(url);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());
        request.addHeader("Accept-Language", this.languageIso2);

        // Sent as a POST with no body. The transaction is named only in the path.
        HttpIOResponseEntity response = this.httpIo.httpPostJson(request, EllyPaymentResponseModel.class);
        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return false;
        }

        return response.isSuccess();
    }

    /**
     * Sends a void payment request to Elly POS
     *
     * @param paymentInfo void payment info
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean voidPayment(EllyPaymentVoidModel paymentInfo) throws IOException, ExecutionException, InterruptedException
    {
        this.lastError = null;

        // The URL carries the new payment identifier, while the body's transaction id carries the
        // original one from getPaymentIdentifierOriginal.
        String url = PAYMENT_VOID_URL.replace("{ecrTransactionId}", URLEncoder.encode(paymentInfo.getPaymentIdentifier(), "UTF-8"));

        EllyVoidRequestModel data = new EllyVoidRequestModel();
        data.setEcrTransactionId(paymentInfo.getPaymentIdentifierOriginal());
        // Same deadline rule as startPayment: now plus timeout seconds in milliseconds.
        data.setMustAcceptBy(new Date(System.currentTimeMillis() + (paymentInfo.getTimeoutSeconds() * 1000)));
        String json = JsonService.serializeObject(data);

        HttpIORequest request = new HttpIORequest();
        request.setUrl(url);
        request.setBody(json);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        request.setJsonDeserialize(true);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());
        request.addHeader("Accept-Language", this.languageIso2);

        HttpIOResponseEntity response = this.httpIo.httpPostJson(request, EllyPaymentResponseModel.class);
        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return false;
        }

        return response.isSuccess();
    }

    /**
     * Retrieves a list of all terminals from Elly POS
     *
     * @return list of all terminals
     */
    @Override
    public List<EllyTerminalModel> getTerminalList() throws ExecutionException, InterruptedException
    {
        this.lastError = null;

        HttpIORequest request = new HttpIORequest();
        request.setUrl(TERMINAL_LIST_URL);
        request.setReadAsString(true);
        request.setReadAsByteArray(false);
        // Deserialization is left off because the client gets only String.class. The element type
        // of the list is rebuilt below with a TypeToken, since a List class alone carries no
        // element type at runtime.
        request.setJsonDeserialize(false);
        request.setAuthScheme(this.httpToken.getScheme());
        request.setAuthToken(this.httpToken.getToken());

        HttpIOResponseEntity<String> response = null;
        try
        {
            response = this.httpIo.httpGet(request, String.class);
        }
        catch (IOException e)
        {
            // The exception is only printed. response stays null, so lastError becomes "NULL
            // RESPONSE" and null is returned.
            e.printStackTrace();
        }

        if (response == null || !response.isSuccess() || response.isException())
        {
            this.setLastErrorFromHttp(response);
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<EllyTerminalModel>>()
        {
        }.getType();
        // Gson returns null for an empty body, so an empty reply also yields null.
        return gson.fromJson(response.getContentString(), type);
    }

    /**
     * Sets the last error from the given HTTP response
     *
     * @param response HTTP response
     */
    private void setLastErrorFromHttp(HttpIOResponse response)
    {
        // There are three cases. A null response gives code 0 and "NULL RESPONSE". A transport
        // exception gives code 0 and the exception message. Otherwise the HTTP status code, status
        // line and body are recorded, so a 401 reply yields code 401.
        this.lastError = new EllyErrorModelImpl();
        if (response == null)
        {
            this.lastError.setErrorCode(0);
            this.lastError.setErrorDescription("NULL RESPONSE");
            this.lastError.setIsError(true);
        }
        else if (response.isException())
        {
            this.lastError.setErrorCode(0);
            this.lastError.setErrorDescription(response.getException().getMessage());
            this.lastError.setIsError(true);
        }
        else
        {
            this.lastError.setErrorCode(response.getStatusCode());
            this.lastError.setErrorDescription(response.getStatusLine());
            this.lastError.setIsError(true);
            this.lastError.setErrorHttpContent(response.getContentString());
        }
    }

    /**
     * Prepares the payment status model from an Elly POS payment status model
     *
     * @param responseModel response model to get info from
     *
     * @return the payment status model
     */
    private EllyPaymentStatusModel setPaymentStatusFromResponse(EllyPaymentResponseModel responseModel)
    {
        // Optional text fields are turned from null to "" so callers can print them without
        // checks. Ids, status and currency are copied as they are.
        EllyPaymentStatusModel paymentStatus = new EllyPaymentStatusModelImpl();
        paymentStatus.setPaymentIdentifier(responseModel.getEcrTransactionId());
        paymentStatus.setTerminalIdentifier(responseModel.getTerminalId());
        paymentStatus.setReferenceNumber(responseModel.getReferenceNo());
        paymentStatus.setTransactionIdentifier(responseModel.getTransactionId());
        paymentStatus.setCurrencyCode(responseModel.getCurrency());
        paymentStatus.setStatus(responseModel.getStatus());
        paymentStatus.setFailureReason(responseModel.getFailureReason() == null ? "" : responseModel.getFailureReason());
        // The deadline is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        paymentStatus.setMustAcceptBy(responseModel.getMustAcceptBy() == null ? "" : sdfm.format(responseModel.getMustAcceptBy()));
        paymentStatus.setPaymentProvider(responseModel.getPaymentProvider() == null ? "" : responseModel.getPaymentProvider());
        paymentStatus.setCardBrand(responseModel.getCardBrand() == null ? "" : responseModel.getCardBrand());

        // The slip and each of its copies are optional. A missing part leaves its narrow and wide
        // text fields unset rather than "".
        if (responseModel.getSlip() != null)
        {
            if (responseModel.getSlip().getOriginal() != null)
            {
                paymentStatus.setSlipOriginalTextNarrow(responseModel.getSlip().getOriginal().getTextDataNarrow() == null ? "" : responseModel.getSlip().getOriginal().getTextDataNarrow());
                paymentStatus.setSlipOriginalTextWide(responseModel.getSlip().getOriginal().getTextDataWide() == null ? "" : responseModel.getSlip().getOriginal().getTextDataWide());
            }
            if (responseModel.getSlip().getCopy() != null)
            {
                paymentStatus.setSlipCopyTextNarrow(responseModel.getSlip().getCopy().getTextDataNarrow() == null ? "" : responseModel.getSlip().getCopy().getTextDataNarrow());
                paymentStatus.setSlipCopyTextWide(responseModel.getSlip().getCopy().getTextDataWide() == null ? "" : responseModel.getSlip().getCopy().getTextDataWide());
            }
        }

        return paymentStatus;
    }
}
