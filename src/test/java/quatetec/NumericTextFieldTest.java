/*
 * Checks the typing rule of NumericTextField in two ways: by firing key-typed events at a new
 * field for each string, and by pasting through the system clipboard. Each check then reads the
 * field's text or its getDouble value. Every field is built and used inside an onFx call.
 */
package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static quatetec.TestSupport.onFx;

import javafx.scene.Scene;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The typing rule of the spec and restriction fields.
 */
class NumericTextFieldTest {

    @BeforeAll
    static void start() throws Exception {
        TestSupport.freshWorkingDir();
    }

    /**
     * Returns the text a new field holds after each character of keys is fired as a KEY_TYPED
     * event, so a rejected character shows up as a gap in the result.
     */
    private static String type(String keys) throws Exception {
        return onFx(() -> {
            NumericTextField field = new NumericTextField();
            // The field is placed in a scene and styled before any event is fired.
            new Scene(new StackPane(field));
            field.applyCss();
            for (char c : keys.toCharArray()) {
                // A typed event carries the character in its character string, with an UNDEFINED
                // key code and no modifiers.
                field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
            return field.getText();
        });
    }

    /** Pastes clip at the end of a field that holds text, and reads the field as a number. */
    private static double paste(String text, String clip) throws Exception {
        return onFx(() -> {
            Clipboard.getSystemClipboard().setContent(java.util.Map.of(DataFormat.PLAIN_TEXT, clip));
            NumericTextField field = new NumericTextField();
            field.setText(text);
            // Moving the caret to the end makes the paste append, so "12" plus ".5" would read
            // 12.5.
            field.end();
            field.paste();
            return field.getDouble();
        });
    }

    @Test
    void takesDigitsAndOneDotNotFirst() throws Exception {
        assertEquals("12.5", type("12.5"));
        // A leading dot is refused, so ".125" keeps only the digits.
        assertEquals("125", type(".125"));
        assertEquals("1.25", type("1.2.5"));
        // Letters, minus, space and 'e' are all dropped, leaving "10".
        assertEquals("10", type("1a-0 e"));
        assertEquals(12.5, paste("12", ".5\n"));
        assertEquals(12.0, paste("12", "a3"));
        // A paste that would add a second dot is refused, so the value stays 1.5.
        assertEquals(1.5, paste("1.5", ".5"));
    }

    @Test
    void readsEmptyOrLoneDotAsZero() throws Exception {
        assertEquals(5.0, onFx(() -> {
            NumericTextField field = new NumericTextField();
            field.setText("5.");
            return field.getDouble();
        }));
        assertEquals(0.0, onFx(() -> {
            NumericTextField field = new NumericTextField();
            field.setText(".");
            // Both a lone dot and an empty field read as zero, so the sum is 0.0.
            return field.getDouble() + new NumericTextField().getDouble();
        }));
    }
}
