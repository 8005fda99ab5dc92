import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Build step: SmartRefreshLayout's AARs are built on the old support library, which Android's build
 * maps to AndroidX with Jetifier; this does the same for their unpacked classes. Argument: the AAR
 * folder; each refresh-* AAR's classes.jar gets a mapped classes-androidx.jar beside it.
 */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> jars = new HashSet<>();
        File[] dirs = new File(args[0]).listFiles((d, n) -> n.startsWith("refresh-"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File jar = new File(dir, "classes.jar");
            if (jar.exists()) jars.add(new FileMapping(jar, new File(dir, "classes-androidx.jar")));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            .transform2(jars, true, false);
    }
}
