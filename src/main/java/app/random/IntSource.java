/*
 * Abstract integer generator whose static accessor returns one source, fetched from the platform
 * support object when the class initializes. The nested serializable DEFAULT instance stores
 * nothing and forwards every nextValue call to that accessor.
 */
package app.random;

import internal.ConstructorMarker;
import platform.PlatformSupport;

import java.io.Serializable;

public abstract class IntSource {
   public static final IntSource.DefaultIntSource DEFAULT = new IntSource.DefaultIntSource(null);
   private static final IntSource defaultSource = PlatformSupport.instance.defaultIntSource();

   public static final IntSource getDefault() {
      return defaultSource;
   }

   public abstract int nextValue();

   // Delegates to the platform-provided default source
   public static final class DefaultIntSource extends IntSource implements Serializable {
      @Override
      public int nextValue() {
         // Looked up on each call rather than stored, so serializing DEFAULT writes no generator
         // state.
         return IntSource.getDefault().nextValue();
      }

      public DefaultIntSource(ConstructorMarker marker) {
         this();
      }

      private DefaultIntSource() {
      }
   }
}
