/*
 * Rewrites the references of an unzipped AAR in place, in two passes run in order. Every .class
 * entry of classes.jar goes through an ASM ClassRemapper whose Remapper defers to map. Every .xml
 * file under res then gets the same MAP pairs as plain text, with slashes turned to dots. The one
 * argument is the AAR directory, which must hold both classes.jar and a res folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites an unzipped AAR's android.support references to androidx (classes.jar and res/**.xml). */
public class Jetify {
    /**
     * Pairs of old prefix and new prefix, tried in order with the first match winning, so the more
     * specific content/res/ entry must stay before content/.
     */
    static final String[][] MAP = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
        {"android/support/v7/widget/AppCompatCheckBox", "androidx/appcompat/widget/AppCompatCheckBox"},
        {"android/support/v7/widget/AppCompatRadioButton", "androidx/appcompat/widget/AppCompatRadioButton"},
        {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/view/animation/", "androidx/core/view/animation/"},
        {"android/support/v4/content/res/", "androidx/core/content/res/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    static String map(String name) {
        for (String[] m : MAP) {
            // A prefix match keeps any suffix: android/support/v7/widget/RecyclerView$Adapter
            // becomes androidx/recyclerview/widget/RecyclerView$Adapter.
            if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
        }
        // Names matching no prefix, such as java/lang/String, come back unchanged.
        return name;
    }

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[0]);
        Path jar = dir.resolve("classes.jar");
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Jetify.map(internalName); }
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The new jar is built in memory because the source file is still open for reading.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // Flags 0 mean nothing is recomputed: frames and max stack sizes are copied
                    // from the reader.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        // Runs after the try block so that the ZipOutputStream is closed and its central directory
        // written before the bytes are taken.
        Files.write(jar, bytes.toByteArray());
        try (var files = Files.walk(dir.resolve("res"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(p);
                String t = s;
                // Replaces every occurrence as plain text, e.g. android.support.v4.content.res.X
                // becomes androidx.core.content.res.X; later pairs see the already changed text.
                for (String[] m : MAP) t = t.replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
                // Files with no match are left untouched on disk.
                if (!t.equals(s)) Files.writeString(p, t);
            }
        }
    }
}
