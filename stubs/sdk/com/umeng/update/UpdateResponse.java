// Stand-in for the Umeng update SDK: details of an available update (the stand-in never has one).
package com.umeng.update;

public class UpdateResponse {
}
