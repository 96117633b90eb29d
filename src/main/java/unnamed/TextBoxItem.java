package unnamed;

final class TextBoxItem extends CardView {

	/**
	 * Clears selected to -1 first, then passes color for both arguments.
	 */
	final void showText(final String text, final int color) {
		selected = -1;
		super.setTextWithCaption(text, color, color);
	}

}
