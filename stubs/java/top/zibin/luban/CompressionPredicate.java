// Stand-in for the Luban SDK (not served by any registry): only the members this app calls.
package top.zibin.luban;

/** Whether an image path is to be compressed; one it refuses is handed back as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
