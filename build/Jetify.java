// Build step: points the classes of libraries that still name the old Android support library at
// their AndroidX homes, the job Android's jetifier does in a Gradle build. Args: class folders.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites class files in place: each folder named in the arguments is walked, and every .class
 * file under it is read, has its type references remapped through MAP and is written back over
 * itself.
 */
public class Jetify {
    /**
     * Map.of gives no fixed iteration order, so the mapper must not depend on which key it sees
     * first.
     */
    static final Map<String, String> MAP = Map.of(
        "android/support/annotation/", "androidx/annotation/",
        "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
        "android/support/v4/view/", "androidx/core/view/",
        "android/support/v4/widget/", "androidx/core/widget/",
        "android/support/v4/content/", "androidx/core/content/",
        "android/support/v4/app/", "androidx/fragment/app/",
        "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView",
        "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout",
        "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                String best = null;
                // Keeps the longest matching prefix, so ViewPager goes to
                // androidx/viewpager/widget rather than the shorter android/support/v4/view/ rule.
                for (String from : MAP.keySet()) if (name.startsWith(from) && (best == null || from.length() > best.length())) best = from;
                // The rest of the name is kept: android/support/v4/content/ContextCompat becomes
                // androidx/core/content/ContextCompat, and an unmatched name comes back unchanged.
                return best == null ? name : MAP.get(best) + name.substring(best.length());
            }
        };
        for (String dir : args) {
            try (var files = Files.walk(Path.of(dir))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    // Flag 0 computes neither frames nor stack sizes, so the ones read are written
                    // back as they are.
                    ClassWriter out = new ClassWriter(0);
                    new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(out, remapper), 0);
                    Files.write(p, out.toByteArray());
                }
            }
        }
    }
}
