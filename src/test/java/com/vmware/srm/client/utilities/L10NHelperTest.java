/*
 * Looks up the "greeting" entry of the messages bundle through the test class loader, both with an
 * explicit locale and with the thread's current one, and checks that executeWithLocale restores
 * the locale.
 */
package com.vmware.srm.client.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

public class L10NHelperTest {

   private static final String BUNDLE = "messages";

   private final ClassLoader _loader = getClass().getClassLoader();

   @Test
   public void localizesFromUtf8BundlesByLocale() {
      assertEquals("Hello, Ann!", L10NHelper.localize(BUNDLE, _loader, Locale.US, "greeting", "Ann"));
      // The French value has non-ASCII characters, so the bundle's encoding must be read
      // correctly.
      assertEquals("Ça va, Ann ?",
            L10NHelper.localize(BUNDLE, _loader, Locale.FRANCE, "greeting", "Ann"));
      assertThrows(MissingResourceException.class,
            () -> L10NHelper.localize(BUNDLE, _loader, Locale.US, "missing"));
   }

   @Test
   public void executeWithLocaleRunsUnderItAndPutsTheOldOneBack() throws Exception {
      // The test expects the thread's locale to be US before any change.
      assertEquals(Locale.US, L10NHelper.getLocale());
      String inside = L10NHelper.executeWithLocale(Locale.FRANCE, () -> {
         assertEquals(Locale.FRANCE, L10NHelper.getLocale());
         return L10NHelper.localize(BUNDLE, _loader, "greeting", "Ann");
      });
      assertEquals("Ça va, Ann ?", inside);
      assertEquals(Locale.US, L10NHelper.getLocale());

      assertThrows(IllegalStateException.class, () -> L10NHelper.executeWithLocale(Locale.FRANCE, () -> {
         // The task's own exception type reaches the caller, and the locale is still put back.
         throw new IllegalStateException();
      }));
      assertEquals(Locale.US, L10NHelper.getLocale());
   }
}
