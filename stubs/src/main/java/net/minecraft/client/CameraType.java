// Stand-in for the host (Minecraft 1.21.1): the camera perspectives.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true),
    /**
     * THIRD_PERSON_FRONT is absent here, unlike the host.
     */
    THIRD_PERSON_BACK(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
