package quatetec;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang.StringUtils;

public class NumericTextField extends TextField {
    public NumericTextField() {
    super();
        // Typed characters are limited to digits and a single dot, and a dot may not be the first
        // character. The filter sees only KEY_TYPED events; paste() checks pasted text.
        addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent inputevent) {
                final int count = StringUtils.countMatches(NumericTextField.this.getText(), ".");
                if (inputevent.getCharacter().equalsIgnoreCase(".") && NumericTextField.this.getLength() == 0) {
                    inputevent.consume();
                }
                else if(!inputevent.getCharacter().matches("\\d") && !(inputevent.getCharacter().equalsIgnoreCase(".") && count == 0))
                            inputevent.consume();
            }
        });
    }

    /**
     * Pastes only when the field would then hold nothing but digits and at most one dot.
     */
    @Override
    public void paste() {
        String pasted = Clipboard.getSystemClipboard().getString();
        if (pasted == null)
            return;
        // The field itself drops control characters, such as a trailing line break, from a paste.
        pasted = pasted.replaceAll("\\p{Cntrl}", "");
        String after = getText().substring(0, getSelection().getStart()) + pasted + getText().substring(getSelection().getEnd());
        if (after.matches("\\d*\\.?\\d*"))
            super.paste();
    }

    /**
     * Null, empty or a lone "." returns 0.0. A trailing dot such as "5." parses as 5.0.
     */
    public double getDouble() {
        if (this.getText() != null && !this.getText().isEmpty() && !this.getText().equalsIgnoreCase(".")) {
            return Double.valueOf(this.getText());
        }
        return 0.0;
    }
}
