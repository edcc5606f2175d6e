/*
 * Stand-in fix for three defects of the host, MicroEmulator 2.0.4, applied at class load by this
 * java agent (Premain-Class of the stubs jar; runs and tests start the JVM with -javaagent on it).
 * A MIDP 2.0 phone does all three itself:
 * - every javax.microedition.lcdui.Gauge constructor sets the Gauge's own prefWidth and prefHeight
 *   fields to -1, which Alert.setIndicator asks of an indicator gauge and which nothing else sets;
 * - Display.setCurrent(Alert, Displayable) first hides the current screen, as
 *   setCurrent(Displayable) does, so a covered form gives up the keypad;
 * - TextField.setString(null) empties the field, as MIDP 2.0 has it, instead of throwing.
 * Written with the ASM 3.1 that microemu-javase brings. Never packed into the MIDlet jar.
 */
package hostfix;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class HostFixAgent implements ClassFileTransformer, Opcodes {

    private static final String GAUGE = "javax/microedition/lcdui/Gauge";
    private static final String DISPLAY = "javax/microedition/lcdui/Display";
    private static final String DISPLAYABLE = "javax/microedition/lcdui/Displayable";
    private static final String TEXT_FIELD = "javax/microedition/lcdui/TextField";
    private static final String SET_CURRENT_ALERT = "(Ljavax/microedition/lcdui/Alert;L" + DISPLAYABLE + ";)V";

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new HostFixAgent());
    }

    public byte[] transform(ClassLoader loader, final String className, Class redefined,
            ProtectionDomain domain, byte[] bytes) {
        if (!GAUGE.equals(className) && !DISPLAY.equals(className) && !TEXT_FIELD.equals(className)) {
            return null;
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassAdapter(writer) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature,
                    String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                if (GAUGE.equals(className) && name.equals("<init>")) {
                    return new GaugeSizeReset(method);
                }
                if (DISPLAY.equals(className) && name.equals("setCurrent") && desc.equals(SET_CURRENT_ALERT)) {
                    return new HideCurrentFirst(method);
                }
                if (TEXT_FIELD.equals(className) && name.equals("setString") && desc.equals("(Ljava/lang/String;)V")) {
                    return new NullTextIsEmpty(method);
                }
                return method;
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Before each return of a Gauge constructor: prefWidth = -1; prefHeight = -1. */
    private static class GaugeSizeReset extends MethodAdapter {
        GaugeSizeReset(MethodVisitor method) {
            super(method);
        }

        public void visitInsn(int opcode) {
            if (opcode == RETURN) {
                setField("prefWidth");
                setField("prefHeight");
            }
            super.visitInsn(opcode);
        }

        private void setField(String field) {
            super.visitVarInsn(ALOAD, 0);
            super.visitInsn(ICONST_M1);
            super.visitFieldInsn(PUTFIELD, GAUGE, field, "I");
        }
    }

    /** At the start of setCurrent(Alert, Displayable): if (current != null) current.hideNotify(this); */
    private static class HideCurrentFirst extends MethodAdapter {
        HideCurrentFirst(MethodVisitor method) {
            super(method);
        }

        public void visitCode() {
            super.visitCode();
            Label skip = new Label();
            super.visitVarInsn(ALOAD, 0);
            super.visitFieldInsn(GETFIELD, DISPLAY, "current", "L" + DISPLAYABLE + ";");
            super.visitJumpInsn(IFNULL, skip);
            super.visitVarInsn(ALOAD, 0);
            super.visitFieldInsn(GETFIELD, DISPLAY, "current", "L" + DISPLAYABLE + ";");
            super.visitVarInsn(ALOAD, 0);
            super.visitMethodInsn(INVOKEVIRTUAL, DISPLAYABLE, "hideNotify", "(L" + DISPLAY + ";)V");
            super.visitLabel(skip);
        }
    }

    /** At the start of TextField.setString(String text): if (text == null) text = ""; */
    private static class NullTextIsEmpty extends MethodAdapter {
        NullTextIsEmpty(MethodVisitor method) {
            super(method);
        }

        public void visitCode() {
            super.visitCode();
            Label skip = new Label();
            super.visitVarInsn(ALOAD, 1);
            super.visitJumpInsn(IFNONNULL, skip);
            super.visitLdcInsn("");
            super.visitVarInsn(ASTORE, 1);
            super.visitLabel(skip);
        }
    }
}
