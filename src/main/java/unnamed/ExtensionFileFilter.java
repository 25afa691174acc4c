/*
 * File chooser filter that accepts directories, and files whose lowercased name ends with any
 * registered extension, with a settable description shown by the chooser.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
    private String description = "";
    private ArrayList extensions = new ArrayList();

    @Override
    public final boolean accept(File file) {
        // Directories always pass so the user can still browse into folders.
        if(file.isDirectory()) {
            return true;
        }

        // Lowercasing here and in addExtension makes matching case-insensitive: PHOTO.JPG matches
        // an added "jpg". With no extensions added, every file is rejected.
        String name = file.getName().toLowerCase();
        for(int i = 0; i < extensions.size(); i++) {
            if(name.endsWith((String)extensions.get(i))) {
                return true;
            }
        }
        return false;
    }

    public final void addExtension(String extension) {
        // A missing dot is prepended, so "png" and ".png" register the same suffix.
        if(!extension.startsWith(".")) {
            extension = "."+extension;
        }
        extensions.add(extension.toLowerCase());
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final String getDescription() {
        return description;
    }
}
