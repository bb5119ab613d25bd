/*
 * Three device kinds; ordinals follow declaration order, so reordering the constants changes them.
 */
package cn.syritra.model;

public enum DeviceName
{
  血压计, 体重计, 手环;
}
