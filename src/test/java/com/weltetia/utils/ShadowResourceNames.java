/*
 * Replaces Resources.getIdentifier in tests: the name loses one leading '@' and goes on to the
 * real method through a reflector.
 */
package com.weltetia.utils;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's resource table skips a leading '@' in the name given to getIdentifier, as in
 * "@drawable/notification_icon"; Robolectric's copy of it does not. This shadow does what Android does.
 */
@Implements(Resources.class)
public class ShadowResourceNames extends ShadowResources {

    /**
     * The Resources instance this shadow stands for.
     */
    @RealObject
    private Resources real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // Removes only one '@'; other names pass through unchanged.
        return reflector(ResourcesReflector.class, real)
                .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
