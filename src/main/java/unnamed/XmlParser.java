package unnamed;

/**
 * Ziemlich trivial implementiert: parst mit einem gemeinsam genutzten,
 * namespace-fähigen SAX-Parser.
 */
public abstract class XmlParser {

    private static javax.xml.parsers.SAXParser parser;

    public static void parse(java.io.InputStream is, org.xml.sax.helpers.DefaultHandler dh) {
        try {
            // One parser is created lazily and reused for every call, so calls must not overlap.
            if (parser == null) {
                javax.xml.parsers.SAXParserFactory spf = javax.xml.parsers.SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                try {
                    // Turns off loading of external entities. A parser that rejects the features
                    // is still used.
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // the parser does not support these features
                }
                parser = spf.newSAXParser();
            }
            parser.parse(is, dh);
        } catch (Throwable t) {
            // Checked SAX and I/O exceptions reach the caller unchanged although parse declares
            // none.
            throw sneakyThrow(t);
        }
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so it never fails and the original throwable is thrown.
        throw (T) thrown;
    }
}
