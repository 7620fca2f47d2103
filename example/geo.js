/**
 * Geometry helpers.
 */
var geo = {};

/**
 * A shape.
 * @param {String} name The shape's name.
 */
geo.Shape = function (name) {
   this.name = name;
};

/** The number of corners. */
geo.Shape.prototype.corners = 0;

/**
 * A circle.
 * @param {Number} r The radius.
 * @see geo.area
 */
geo.Circle = function (r) {
   this.r = r;
};
geo.Circle.prototype = new geo.Shape("circle");

/**
 * Computes the area of the circle.
 * @returns {Number} The area.
 */
geo.Circle.prototype.area = function () {
   return geo.area(this);
};

/**
 * Computes the area of a circle.
 * @param {geo.Circle} circle The circle.
 * @returns {Number} The area.
 * @example geo.area(new geo.Circle(2))
 */
geo.area = function (circle) {
   return Math.PI * circle.r * circle.r;
};

/** The unit circle. */
var unit = new geo.Circle(1);
