package si.valrinia.POS_local.ellypos;

/**
 * A terminal from the Elly POS terminal list
 */
public class EllyTerminalModel
{
    private String terminalId;
    private String name;
    private String status;
}
