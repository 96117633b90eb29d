package unnamed;

final class TreeNode extends CardView{
    int x,y;
    boolean selected2,visible;
    TreeNode[]children;
    
    public TreeNode(int x,int y,boolean selected2,boolean visible){
        this.x=x;this.y=y;this.visible=visible;this.selected2=selected2;
    }
    
    protected final void addTextItem(String txt){
        super.setText(txt,0,0);
    }
}
