/*
 * CardView holding a title and a subtitle, whose fill methods use the ScrollingListScreen item and
 * highlight colors.
 */
package unnamed;

final class TextCard extends CardView
{
	public TextCard(String name, String value)
	{
		title = name;
		subtitle = value;
	}
	String title;
	String subtitle;
	final void addTextItem(String text)
	{
		super.setText(text, ScrollingListScreen.itemColor, ScrollingListScreen.highlightColor);
	}
	final void setPhotoValue(AnimatedImage src)
	{
		// The image item gets null text.
		super.setImageWithText(src, null, ScrollingListScreen.itemColor, ScrollingListScreen.highlightColor);
	}

	final void setPhotoWithText(AnimatedImage src, String text)
	{
		super.setPhoto(src, text, ScrollingListScreen.itemColor, ScrollingListScreen.highlightColor);
	}

}
