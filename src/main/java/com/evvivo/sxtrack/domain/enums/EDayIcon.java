/*
 * Three constants and no other members; declaration order fixes each ordinal.
 */
package com.evvivo.sxtrack.domain.enums;

public enum EDayIcon {
    Session,
    Category,
    CategoryWithPartner,
}
