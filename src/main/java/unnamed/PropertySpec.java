/*
 * Describes one configurable property: type code, minimum and maximum, name, default value,
 * optional validator and owner. The public constructors all chain down to the seven-argument one.
 * getTypeName names codes 1–4 as String, Boolean, Integer and Filename.
 */
package unnamed;

public final class PropertySpec {
  public int minValue;
  public int type;
  public int maxValue;
  public String name;
  public String defaultValue;
  private Validator validator;
  MessageSink owner;
  private static IntRangeValidator sharedValidator = new IntRangeValidator();

   public PropertySpec(int minValue, int type, int maxValue, String name, Validator validator, String defaultValue,
                       MessageSink owner) {
    this.minValue = minValue;
    this.type = type;
    this.maxValue = maxValue;
    this.name = name;
    this.defaultValue = defaultValue;
    this.validator = validator;
    // Integer properties without their own validator all share the one static IntRangeValidator
    // instance.
    if(this.validator == null && this.type == 3) {
      this.validator = sharedValidator;
    }

    this.owner = owner;
  }

   public PropertySpec(int minValue, int type, int maxValue, String name, Validator validator) {
    this(minValue, type, maxValue, name, validator, (MessageSink)null);
  }

   public PropertySpec(int minValue, int type, int maxValue, String name, Validator validator, MessageSink owner) {
    this(minValue, type, maxValue, name, validator, (String)null, owner);
  }

   public PropertySpec(int minValue, int type, int maxValue, String name) {
    this(minValue, type, maxValue, name, (Validator)null);
  }

   /**
    * The no-argument path ends here with minValue 0, type 1 (String), maxValue 4 and no name. The
    * three parameters are not used.
    */
   private PropertySpec(int minValue, int type, int maxValue) {
    this(0, 1, 4, (String)null);
  }

   public PropertySpec() {
    this(0, 1, 4);
  }

   public final String getTypeName() {
    String typeName;
    switch(this.type) {
    case 1:
      typeName = "String";
      break;
    case 2:
      typeName = "Boolean";
      break;
    case 3:
      typeName = "Integer";
      break;
    case 4:
      typeName = "Filename";
      break;
    default:
      // Any other code is named with its number, so type 7 gives "Unkown(7)".
      typeName = new StringBuffer()
                   .append("Unkown(")
                   .append(this.type)
                   .append(")")
                   .toString();
    }

    return typeName;
  }

   public final Validator getValidator() {
    return this.validator;
  }

   /**
    * Does nothing when no validator is set. A rejected value throws a plain Exception whose
    * message is the validator's name, passed on unchecked, so callers must catch Exception.
    */
   public final void validate(String value) {
    try {
      if(this.validator != null && !this.validator.validate(value)) {
        throw new Exception(this.validator.name);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
