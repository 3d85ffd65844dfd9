/*
 * Key algorithm whose name is the fixed string ecdsa-sha2-nistp256.
 */
package unnamed;

public class Ecdsa256Algorithm extends KeyAlgorithm {

    @Override
    public String getName() {
        return "ecdsa-sha2-nistp256";
    }

}
