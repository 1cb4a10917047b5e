/*
 * Supplies a SecureRandom per calling thread. The thread-local store creates one on a thread's
 * first get, and getRandom returns it after a non-null check, so a thread never uses another
 * thread's generator instance.
 */
package app.random;

import internal.NonNullChecks;

import java.security.SecureRandom;
import java.util.Random;

public final class ThreadRandomSource extends RandomSource {
   private final ThreadLocalStore storage = new ThreadLocalStore();

   @Override
   public Random getRandom() {
      Object random = this.storage.get();
      NonNullChecks.checkExpressionNotNull(random, "implStorage.get()");
      return (Random)random;
   }

   // Keeps one Random instance per thread
   private static final class ThreadLocalStore extends ThreadLocal<Random> {
      @Override
      protected Random initialValue() {
         return new SecureRandom();
      }
   }
}
