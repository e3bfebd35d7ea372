package unnamed;

public abstract class Validator {
    public abstract boolean validate(String value);
}
