/*
 * Contract for form inputs: a key, plus the value read from the input.
 */
package unnamed;

interface FormField
{
	public String getKey();
	public String getValue();
}
