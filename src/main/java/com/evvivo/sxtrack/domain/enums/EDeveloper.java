/*
 * Three constants, Hidden, Off and On; ordinals follow declaration order.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EDeveloper {
    Hidden,
    Off,
    On,
}
