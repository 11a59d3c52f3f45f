/*
 * Prints the fixed version string with ".0" appended, giving "3.907.0".
 */
package com.dalbedor;

public class GetVersionCode {
  public static void main(String[] args) {    
    String version = "3.907";
    System.out.println(version + ".0");
  }
}
