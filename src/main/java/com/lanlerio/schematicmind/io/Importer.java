/*
 * Reads a serialized MindMap or MindMapList from a file, checks it and stores it through the
 * database, reporting each outcome with a toast. importFile deserializes through an
 * ObjectInputStream that resolves only classes from the domain package, classes directly in
 * java.lang and java.util, and arrays of these or of primitives. It then dispatches on the
 * object's type. Before a map is saved, MindMapValidator checks it, all its ids are reset and its
 * edit time is set to now.
 */
package com.lanlerio.schematicmind.io;

import android.content.Context;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapList;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;
import com.lanlerio.schematicmind.domain.utils.MindMapValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class Importer {

    /**
     * Any class name under this prefix, including subpackages, is accepted during deserialization.
     */
    private static final String DOMAIN_PACKAGE_PREFIX = "com.lanlerio.schematicmind.domain.";
    /**
     * Only classes directly in these packages pass; a name with another dot after the prefix, such
     * as a subpackage class, is rejected.
     */
    private static final String[] PLATFORM_PACKAGES = {"java.lang.", "java.util."};

    private Context context;

    public Importer(Context context) {
        this.context = context;
    }

    /**
     * Any exception, including a rejected class or a truncated file, is caught and shown as the
     * general import error. A readable object of any other type gets the same toast.
     */
    public void importFile(Database database, File input) {
        try (FileInputStream fis = new FileInputStream(input)) {
            ObjectInputStream ois = createObjectInputStream(fis);

            Object importedObject = ois.readObject();

            // The object is fully read before dispatching, so the object stream is closed before
            // any database work; the try-with-resources also closes the file stream.
            ois.close();

            if(importedObject instanceof MindMap) {
                importMindMap(database, (MindMap)importedObject);
            } else if(importedObject instanceof MindMapList) {
                importMindMapList(database, (MindMapList)importedObject);
            } else {
                Toast.makeText(context, R.string.io_error_importing, Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            Toast.makeText(context, R.string.io_error_importing, Toast.LENGTH_LONG).show();
        }
    }

    private static ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if(!isAllowedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in imported file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static boolean isAllowedClass(String className) {
        String name = className;
        if(name.startsWith("[")) {
            while(name.startsWith("[")) {
                name = name.substring(1);
            }
            if(name.length() == 1) {
                // Array of a primitive type
                return true;
            }
            // Any other form of array element name is rejected.
            if(!name.startsWith("L") || !name.endsWith(";")) {
                return false;
            }
            name = name.substring(1, name.length() - 1);
        }

        if(name.startsWith(DOMAIN_PACKAGE_PREFIX)) {
            return true;
        }
        for(String prefix: PLATFORM_PACKAGES) {
            if(name.startsWith(prefix) && name.indexOf('.', prefix.length()) < 0) {
                return true;
            }
        }

        return false;
    }

    private void importMindMapList(Database database, MindMapList mindMapList) {
        boolean success = true;
        // Every map is attempted even after one fails, and a single toast then reports whether all
        // of them were saved.
        for(MindMap mindMap: mindMapList.getMindMaps()) {
            boolean currentImport = saveMindMap(database, mindMap);

            if(!currentImport) {
                success = false;
            }
        }

        if(!success) {
            Toast.makeText(context, R.string.io_error_importing_multiple, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.io_success_imported_multiple, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the toast shows the imported map's name followed by the localized success text.
     */
    private void importMindMap(Database database, MindMap mindMap) {
        boolean success = saveMindMap(database, mindMap);

        if(!success) {
            Toast.makeText(context, R.string.io_error_importing, Toast.LENGTH_LONG).show();
        } else {
            String prefix = mindMap.getName();
            String postfix = context.getResources().getString(R.string.io_success_imported_one_postfix);
            String all = prefix + " " + postfix;
            Toast.makeText(context, all, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false without touching the database when validation fails; otherwise the map is
     * changed in place before it is saved.
     */
    private boolean saveMindMap(Database database, MindMap mindMap) {
        boolean valid = validateMindMap(mindMap);

        if(!valid) {
            return false;
        }

        // Reset all IDs so the whole tree is stored as new
        DomainUtils.removeAllIds(mindMap);

        // Save to the database
        mindMap.setLastEdited(System.currentTimeMillis());
        database.saveMindMap(mindMap);

        return true;
    }

    /**
     * A new validator loads the allowed icons and colours for every map it checks, so a list
     * import reloads them once per map.
     */
    private boolean validateMindMap(MindMap mindMap) {
        // Validate the icons, colors and node tree of the mind map
        MindMapValidator validator = new MindMapValidator(context);
        return validator.validateMindMap(mindMap);

    }
}
