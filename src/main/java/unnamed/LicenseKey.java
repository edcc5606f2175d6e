package unnamed;

/**
 * The registration code of a key's data. The code is a number of up to nine digits computed from
 * every character of the data, so the same data always gives the same code. It starts from a large
 * value, so that the empty data's code is no short number a user could type by chance.
 */
public final class LicenseKey {

    private String key = "";

    public final void setKey(String key) {
        this.key = key;
    }

    public final int computeCode() {
        long code = 738219547L;
        for (int i = 0; i < key.length(); i++) {
            code = (code * 131 + key.charAt(i) + i) % 999999937L;
        }
        return (int) code;
    }
}
