/*
 * Holds image width, height and orientation, and maps a MIME type string to an EFileType.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.domain.enums.EFileType;
import com.evvivo.sxtrack.generic.Evvivo;

public class ImageInfo {
  public int Width, Height, Orientation;
  public EFileType FileType;

  public ImageInfo(int width, int height, String mimeType) {
    Width = width;
    Height = height;
    
    // Types other than jpeg, png and webp map to EFileType.other, and Orientation is not set here,
    // so it stays 0.
    if (Evvivo.Equals2(mimeType, "image/jpeg"))
      FileType = EFileType.jpg;
    else if (Evvivo.Equals2(mimeType, "image/png"))
      FileType = EFileType.png;
    else if (Evvivo.Equals2(mimeType, "image/webp"))
      FileType = EFileType.webp;
    else
      FileType = EFileType.other;
  }
}
