package unnamed;

/**
 * Style record of a page item, read by Widget. a.parseItems fills it from the skin and
 * ResourceParser from the page's CSS. A negative colour means "use the default".
 */
public class ItemStyle
{
	public int color = -1;				//text colour, not focused
	public int selectedColor = -1;		//text colour when focused
	public int backColor = -1;			//background, not focused
	public int selectedBackColor = -1;	//background and border when focused
	public int visitedColor = -1;		//link colour after it has been fired
	public int fontWeight = -1;			//1 = bold
	public AnimatedImage image;
}
