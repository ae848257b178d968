/*
 * Describes a shared desktop: control-allowed flag, output flag, screen size and machine type. It
 * is encoded as a length word, the two flags, a nested 12-byte size record and the machine type.
 * The byte-array constructor decodes the same layout and accepts messages that stop before the
 * machine type.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class DesktopInfoContract {
    public boolean allowControl = false;
    public boolean output = true;
    public SrceenSize srceenSize;
    public int zmachineType = 1;

    public byte[] toBytes()  {
            ByteBuf buf = BufferUtils.newBuffer();
           
            byte[] srceenSizeBytes=this.srceenSize.toBytes();
 
            // With the 12-byte size record this is 4 length + 1 + 1 flags + 12 + 4 machine type =
            // 22.
            buf.writeInt(4 + 1 + 1 + 4 + srceenSizeBytes.length);
            buf.writeBoolean(this.allowControl);
            buf.writeBoolean(this.output);
            buf.writeBytes(srceenSizeBytes);

            buf.writeInt(this.zmachineType);
            
            buf.capacity(buf.writerIndex());
            
            return buf.array();
    }
    
    /**
     * Unlike the field defaults, this constructor turns allowControl on.
     */
    public DesktopInfoContract(int width,int height)
    {
    	this.output=true;
    	this.zmachineType=1;
    	this.allowControl=true;
    	this.srceenSize=new SrceenSize();
    	this.srceenSize.setHeight(height);
    	this.srceenSize.setWidth(width);
    }
    
    public DesktopInfoContract(byte[] info) 
    {	
        ByteBuf buf = BufferUtils.wrappedBuffer(info);
        buf.readInt();
        
        
        this.allowControl = buf.readBoolean();
        this.output = buf.readBoolean();
        
        this.srceenSize=new SrceenSize();
        this.srceenSize.deseralize(buf);
        
        // A 22-byte message (4+1+1+12+4) carries the machine type; a shorter one lacks it, and
        // machine type becomes 0.
        if (info.length<22) zmachineType=0;
        else zmachineType= buf.readInt();
    }
 

    public class SrceenSize {
        int height;
        int width;

        public int getHeight()
        {
            return this.height;
        }
        public void setHeight(int height) {
            this.height=height;
        }

        public int getWidth()
        {
            return this.width;
        }
        public void setWidth(int width) {
            this.width=width;
        }

        public byte[] toBytes() {           
            ByteBuf buf = BufferUtils.newBuffer();
            
            // 12 counts the length word, height and width; height is written first and deseralize
            // reads it first.
            buf.writeInt(4+4+4);
            buf.writeInt(this.height);
            buf.writeInt(this.width);
            buf.capacity(buf.writerIndex());

            return buf.array();
           
        }

        public void deseralize(ByteBuf buf)  {       
            // Skips the record's own length word.
            buf.readInt();    
            
            this.height = buf.readInt();
            this.width = buf.readInt();
        }
    }
}
