/*
 * Holds one output of a feature (name, description, location, image name, type code and platform
 * codes), filled either by FEInfo's parser through the setters or by the full constructor, and
 * joins location and image name into a file path.
 */
package com.ibm.wplc.build.model;

import java.io.File;

/**
 * Class to model an output element.
 */
public class FEOutputInfo
{
    String name;
    String description;
    String location;
    String imageName;
    int type;
    int[] platforms;
    
    public FEOutputInfo(String name, String desciption, String location,
        String imageName, int[] platform, int type)
    {
        super();
        this.name = name;
        this.description = desciption;
        this.location = location;
        this.imageName = imageName;
        this.platforms = platform;
        this.type = type;
    }
    /**
     * Protected, so code outside the package builds an output only through the full constructor;
     * FEInfo's parser uses this one plus the setters.
     */
    protected FEOutputInfo()
    {
        super();
    }
    public String toString()
    {
        // Platforms are not printed, and the type code is turned back into its name through
        // FEInfo.convertType, so -1 shows as unknown.
        return "[Output]\nname:  " + name + "\n" + "description:  " + description + "\n" + "location:  " + location + "\n" + "image name:  " + imageName + "\n" + "type:  " + FEInfo.convertType(type);
    }
    public String getDescription()
    {
        return description;
    }
    public String getLocation()
    {
        return location;
    }
    public String getName()
    {
        return name;
    }
    public int[] getPlatforms()
    {
        return platforms;
    }
    public int getType()
    {
        return type;
    }
    public void setDescription(String string)
    {
        description = string;
    }
    public void setLocation(String string)
    {
        location = string;
    }
    public void setName(String string)
    {
        name = string;
    }
    public void setPlatforms(int[] is)
    {
        platforms = is;
    }
    public void setType(int i)
    {
        type = i;
    }
    public String getImageName()
    {
        return imageName;
    }
    public void setImageName(String string)
    {
        imageName = string;
    }

    /**
     * Joins location and imageName with the platform separator. A null imageName returns location
     * alone, but an empty one, as the parser stores when imagename is missing, gives location
     * followed by a trailing separator: "dist" becomes "dist/" on Unix.
     */
    public String getOutputFilePath(){
        String toReturn ;

        if(imageName == null)
        {
            toReturn = location;
        }
        else
        {
            toReturn = location + File.separator + imageName;
        }
        return toReturn;
    }


}
