package si.valrinia.POS_local.printing.printer;

/**
 * Base of the Gson-mapped printer replies.
 */
public class DllBaseResponse {
}
