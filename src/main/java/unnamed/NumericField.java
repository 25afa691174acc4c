package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <p>
 * Title: Numeric field
 * </p>
 * <p>
 * Description: A text field that restricts the input to numbers
 * </p>

 */

public class NumericField extends JTextField {
	// Variables: maximum field length
	public int maxLength;

	// Return default model
	@Override
	public final Document createDefaultModel() {
		// Every document this field creates filters input through DigitsDocument.
		return new DigitsDocument();
	}// end createDefaultModel

	// Get value
	public final int getValue() {
		// return zero if no value is present
		if (this.getText() != "") {
			// Empty or unparseable text, including a number too large for int, gives 0.
			try {
				// return the value entered
				return Integer.parseInt(this.getText());
			}// end try...
			catch (Exception e) {
			}// end catch
			// return zero by default
			return 0;
		} else {
			return 0;
		}
	}// end getValue

	// Set value
	public final void setValue(int value) {
		this.setText(Integer.toString(value));
	}// end setValue

	// Set max length
	public final void setMaxLength(int length) {
		// Compared with offset plus inserted length; left at 0, every non-empty insert is dropped.
		this.maxLength = length;
	}// end...

	// Represent digits document object
	class DigitsDocument extends PlainDocument {

		// Insert a new string
		@Override
		public final void insertString(int offset, String input, AttributeSet attr)
				throws BadLocationException {
			// create a buffer from the input
			StringBuffer buffer = new StringBuffer(input);

			// make sure the max length of the field is not exceeded
			if (offset + buffer.length() <= maxLength) {
				// strip every character that is not a digit
				for (int n = buffer.length() - 1; n >= 0; n--) {
					// Runs backwards so deleteCharAt does not shift characters not yet checked.
					if (!Character.isDigit(buffer.charAt(n))) {
						// delete the character
						buffer.deleteCharAt(n);
					}// fi
				}// end for

				// insert the value
				super.insertString(offset, buffer.toString(), attr);
			}// fi
			else {
				// Reached when offset plus the raw input length, counted before non-digits are
				// stripped, exceeds maxLength; the insert is dropped whole, not cut. With
				// maxLength 6, pasting 1234567 inserts nothing.
				super.insertString(offset, "", attr);
			}
		}// end of insertString method
	}// end of Digital Document
}// end of Numeric Field
