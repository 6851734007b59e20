// Stand-in for the Qiniu short-video SDK's PLBuiltinFilter: one filter of
// PLShortVideoEditor.getBuiltinFilterList(), its name and the asset path of its thumbnail.
package com.qiniu.pili.droid.shortvideo;

public class PLBuiltinFilter {

    private String name;
    private String assetFilePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }

    public void setAssetFilePath(String assetFilePath) {
        this.assetFilePath = assetFilePath;
    }
}
