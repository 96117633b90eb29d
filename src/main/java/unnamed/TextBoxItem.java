package unnamed;

final class TextBoxItem extends CardView {

	/**
	 * Clears selected to -1 first, then passes type for both arguments.
	 */
	final void showText(final String text, final int type) {
		selected = -1;
		super.setTextWithCaption(text, type, type);
	}

}
