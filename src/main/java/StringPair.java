/**
 * contains a pair of two strings first and second and corresponding get
 * methods.
 */
public final class StringPair {

    /**
     * Both fields stay null when the empty constructor is used.
     */
    private String first;
    private String second;

    public StringPair() {
    }

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }

    public final String getSecond() {
        return second;
    }

    public final String getFirst() {
        return first;
    }
}
