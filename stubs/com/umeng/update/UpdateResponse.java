// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): the details of an available
// update. This stand-in never has one, so it never makes one.
package com.umeng.update;

public class UpdateResponse {
}
