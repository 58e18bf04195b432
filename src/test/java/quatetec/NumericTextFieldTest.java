package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static quatetec.TestSupport.onFx;

import javafx.scene.Scene;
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

    private static String type(String keys) throws Exception {
        return onFx(() -> {
            NumericTextField field = new NumericTextField();
            new Scene(new StackPane(field));
            field.applyCss();
            for (char c : keys.toCharArray()) {
                field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
            return field.getText();
        });
    }

    @Test
    void takesDigitsAndOneDotNotFirst() throws Exception {
        assertEquals("12.5", type("12.5"));
        assertEquals("125", type(".125"));
        assertEquals("1.25", type("1.2.5"));
        assertEquals("10", type("1a-0 e"));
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
            return field.getDouble() + new NumericTextField().getDouble();
        }));
    }
}
