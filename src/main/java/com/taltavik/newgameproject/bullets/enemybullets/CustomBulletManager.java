/*
 * Holds a single static key-value dictionary shared across the package.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.platform.DictionaryKeyValue;

class CustomBulletManager {
    public static DictionaryKeyValue keyValue = new DictionaryKeyValue();
}
