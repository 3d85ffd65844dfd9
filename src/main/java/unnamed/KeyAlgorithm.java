package unnamed;

/** A key algorithm known by its name (Ecdsa256Algorithm). */
public abstract class KeyAlgorithm {
    public abstract String getName();
}
