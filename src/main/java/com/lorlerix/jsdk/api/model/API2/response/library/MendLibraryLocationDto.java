/*
 * Where a library was found: a local path and a dependency file. The three constructors set
 * neither, only dependencyFile, or both.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;

public class MendLibraryLocationDto extends Api2BaseResponseDto {
    private String localPath;
    private String dependencyFile;

    /**
     * The single argument becomes dependencyFile, not localPath, so new
     * MendLibraryLocationDto("pom.xml") leaves localPath null.
     */
    public MendLibraryLocationDto(final String dependencyFile) {
        this.dependencyFile = dependencyFile;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getDependencyFile() {
        return this.dependencyFile;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public void setDependencyFile(final String dependencyFile) {
        this.dependencyFile = dependencyFile;
    }

    public MendLibraryLocationDto() {
    }

    /**
     * The argument order is (localPath, dependencyFile), which reverses the meaning of the
     * single-argument constructor's first parameter.
     */
    public MendLibraryLocationDto(final String localPath, final String dependencyFile) {
        this.localPath = localPath;
        this.dependencyFile = dependencyFile;
    }
}
