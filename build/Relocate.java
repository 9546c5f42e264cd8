// Build step: rewrites the Kotlin Android Extensions compiler plugin, published for
// kotlin-compiler-embeddable, to the unrelocated com.intellij names kotlin-maven-plugin uses.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

public class Relocate {
    /**
     * The slash form matches names inside class files, and fix derives the dot form from it. Each
     * match is 33 characters and becomes 12, so a rewritten string is never longer than before.
     */
    static final String FROM = "org/jetbrains/kotlin/com/intellij", TO = "com/intellij";

    static String fix(String s) {
        // The slash form is replaced first, then the dot form. For example,
        // "Lorg/jetbrains/kotlin/com/intellij/psi/PsiFile;" becomes "Lcom/intellij/psi/PsiFile;".
        return s.replace(FROM, TO).replace(FROM.replace('/', '.'), TO.replace('/', '.'));
    }

    static byte[] fixClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version as one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Constant pool entries are numbered from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                // Utf8 entries hold every class, member and descriptor name. readUTF and writeUTF
                // use the same two-byte length and modified UTF-8 as the class file, and since fix
                // only shortens a string, it stays within the 65535-byte limit.
                case 1: out.writeUTF(fix(in.readUTF())); continue;
                // Long and Double take 8 bytes and two pool slots, so the slot after them is
                // skipped.
                case 5: case 6: size = 8; i++; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                // MethodHandle is a kind byte plus a two-byte index.
                case 15: size = 3; break;
                default: size = 4;
            }
            byte[] chunk = new byte[size];
            in.readFully(chunk);
            out.write(chunk);
        }
        // Everything after the pool refers to entries by index, so it is copied unchanged.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    /**
     * args[0] is the jar to read and args[1] the jar to write.
     */
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = fixClass(data);
                else if (!e.isDirectory()) data = fix(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // Entry names are fixed too, so org/jetbrains/kotlin/com/intellij/X.class moves to
                // com/intellij/X.class, matching the rewritten names inside the classes.
                out.putNextEntry(new ZipEntry(fix(e.getName())));
                out.write(data);
            }
        }
    }
}
