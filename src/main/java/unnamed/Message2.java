/*
 * Carries a typed event with a position and a payload, and keeps up to nine spare instances in a
 * static pool. recycle sets ttl to 100 and drops the instance when every slot is full. obtain
 * takes the first spare, shifts the rest forward, and returns null when the pool is empty.
 */
package unnamed;

public final class Message2 {
   public int type;
   public int ttl = 0;
   public int x;
   public int y;
   public Object data;
   private static Message2[] pool;

    public Message2() { 
    
    }

    public static Message2 obtain() {
      if ((pool == null) || (pool[0] == null)) return null;
      Message2 o = pool[0];
      pool[0] = null;
      int w = 0;
      for (int i = 1; i < pool.length; i++) {
        if (pool[i] != null) {
          pool[(w++)] = pool[i];
          pool[i] = null;
        }
      }
      return o;
    } 

    public static void recycle(Message2 o) {
      o.ttl = 100;
      if (pool == null)
        pool = new Message2[9];
      for (int i = 0; i < pool.length; i++) {
        if (pool[i] == null) {
          pool[i] = o;
          return;
        }
      }
    } 
    
    public final void reset() {
        this.ttl = 0;
        this.x = 0;
        this.y = 0;
        this.data = null;
    } 
}
