/*
 * Declares one method that yields the URIs of selected files as strings.
 */
package tj.adad.lama.adapters;

import java.util.List;

public interface ISelectedImages {

    public List<String> getSelectedFilesUri();
}
