/*
 * Holds a type and a name, plus a map descriptor value that the constructor leaves null; toString
 * leaves out the value.
 */
package unnamed;

public final class TypedName
{
    public String type;
    public String name;
    public MapDescriptor2 value;
    
    public TypedName(final String type, final String name) {
        this.type = type;
        this.name = name;
    }
    
    @Override
    public final String toString() {
        return "type=" + this.type + ";name=" + this.name;
    }
}
