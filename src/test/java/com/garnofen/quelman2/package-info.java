/** Every test draws real pixels, so all run in one Robolectric sandbox beside one stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.garnofen.quelman2;

import org.robolectric.annotation.GraphicsMode;
