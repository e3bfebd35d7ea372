package unnamed;

public abstract class Validator {
    /** Message of the last rejected value, if the validator sets one. */
    public String name;

    public abstract boolean validate(String value);
}
