package unnamed;

/** Marks a class that hands out images, from the jar's resources or from drawn frames. */
public interface ImageProvider {
}
