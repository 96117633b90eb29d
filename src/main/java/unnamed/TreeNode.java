/*
 * Adds position, checked and disabled flags and a children array to CardView; addTextItem passes
 * text to setText with zeros.
 */
package unnamed;

final class TreeNode extends CardView{
    int x,y;
    boolean checked,disabled;
    TreeNode[]children;
    
    public TreeNode(int x,int y,boolean checked,boolean disabled){
        this.x=x;this.y=y;this.disabled=disabled;this.checked=checked;
    }
    
    protected final void addTextItem(String txt){
        super.setText(txt,0,0);
    }
}
