/*
 * Abstract base for filters that run as native GPU programs. A subclass puts its native filter
 * codes in filterParams. setupProgram frees the resources of any earlier setup, asks GLSLRender to
 * select the program for those codes, reads back the program ids and, when they exist, lets the
 * subclass fetch uniforms and textures in onProgramReady. useProgram later binds the last program
 * id and calls bindUniforms with phase 0.
 */
package com.valtetor.filter;

import android.graphics.Canvas;
import android.opengl.GLES20;

public abstract class BaseFilter{
	public boolean enabled;
	
	protected Object tag;
	 
	public String displayName = "";
	
	private String name = "";
	
	public String vertexShader = "";
	public String fragmentShader = "";

	public String label = "";
	
	public String group = "";
	
	public int state;
	
	public int index;
	
	int[] programIds;
	
	/**
	 * Filter codes handed to GLSLRender.nativeUseFilter. The base constructor makes a one-element
	 * array holding 0, and each subclass constructor replaces it with its own code.
	 */
	int[] filterParams;

    public BaseFilter(String name) {
        this.name = name;
        filterParams = new int[1];

        state = 0;
    }

	/**
	 * Two filters are equal when both name and index match, so one preset placed at two indexes
	 * counts as two filters.
	 */
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if ((o == null) || (!(o instanceof BaseFilter))) {
			return false;
		}
		BaseFilter other = (BaseFilter)o;
		if (this.name.equals(other.name) && this.index == other.index) {
			return true;
		}
		return false;
	}
    
    public String getName() {
        return name;
    }

	public void setTag(Object obj)
	{
		this.tag = obj;
	}

	public Object getTag()
	{
		return this.tag;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	
    public void renderImages(QImage input, QImage output){
        apply(input, output);    
    }
    
    public void releaseResources(){}
    
    /**
     * releaseResources runs first so textures from an earlier setup are deleted before
     * onProgramReady creates new ones. When the native call returns null, onProgramReady is
     * skipped and programIds stays null.
     */
    public void setupProgram(boolean swapRGB, boolean flipY, boolean flipX){
    	releaseResources();
	    GLSLRender.nativeUseFilter(filterParams, swapRGB, flipY, flipX);
	    this.programIds = GLSLRender.nativeGetCurrentProgramID();
	    
	    if (this.programIds != null) {
	    	onProgramReady();
		}
    }
    
    abstract public void apply(QImage input, QImage output);
    
    protected void onProgramReady() {}
    
    /**
     * Does nothing until setupProgram has stored program ids. Otherwise it binds the last id in
     * the array.
     */
    public void useProgram() {
    	if (this.programIds != null) {
    		GLES20.glUseProgram(this.programIds[(this.programIds.length - 1)]);
    		bindUniforms(0);
		}
    }
    
    public void bindUniforms(int animationPhase) {}
    
    public void onDrawCanvas(Canvas canvas) {}
    
    public void onSizeChanged(int width, int height) {}

	public void onMeasure(int width, int height) {}

	public void onLayout(int width, int height) {}
	
}
