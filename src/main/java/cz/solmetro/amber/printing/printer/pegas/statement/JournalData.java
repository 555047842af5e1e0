package cz.solmetro.amber.printing.printer.pegas.statement;

public class JournalData {

    public final static char COMMAND_DELIMITTER = '\u001c';
    public final static char COMMAND_DELIMITTER_ALT = '\u007F';
    public final static char EOT_DELIMITTER = '\u0004';

    private int _rs;
    private int _dn;
    private int _code;
    private int _eot;
    private int _bcc;

    private String[] _params;
    private String _text;

    public JournalData(final String journal) {
        final int indexOfEot = journal.indexOf(EOT_DELIMITTER);

        _rs = journal.charAt(0);
        _dn = journal.charAt(1);
        _code = journal.charAt(2);
        _eot = 0x04;
        _bcc = journal.charAt(1);

        // parameters lie between the code char and the char before EOT, separated by NUL
        _params = journal.substring(3, indexOfEot - 1).split(new String("\u0000"));
        _text = "";
        if (indexOfEot + 2 < journal.length()) {
            _text = journal.substring(indexOfEot + 2);
        }
    }

    public int getRs() {
        return _rs;
    }

    public int getDn() {
        return _dn;
    }

    public int getCode() {
        return _code;
    }

    public String[] getParams() {
        return _params;
    }

    public int getEot() {
        return _eot;
    }

    public int getBcc() {
        return _bcc;
    }

    public String getText() {
        return _text;
    }

}
