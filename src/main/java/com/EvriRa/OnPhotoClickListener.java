/*
 * Callback that receives the int position of a selected photo.
 */
package com.EvriRa;

public interface OnPhotoClickListener
{
  void onPhotoSelected(int position);
}
