-- The bundled recipe database res/raw/gu.sqlite, built from this file by the sqlite3 CLI (see pom.xml).
-- Tables and columns as the ORMLite annotations in de.gu.core.model name them. Version 1:
-- DBConnector.onUpgrade adds recipes.notice when the copy is opened. All recipes are made-up samples.
PRAGMA user_version = 1;

CREATE TABLE recipes (
	id VARCHAR PRIMARY KEY, title VARCHAR, shortDescription VARCHAR, additionalDescription VARCHAR,
	timeTotal INTEGER, timeCooking INTEGER,
	colorcodeAR INTEGER, colorcodeAG INTEGER, colorcodeAB INTEGER,
	colorcodeBR INTEGER, colorcodeBG INTEGER, colorcodeBB INTEGER,
	calories VARCHAR, pageNumber INTEGER, recipeNumber INTEGER, additionalDescriptionTitle VARCHAR,
	difficulty INTEGER, defaultAmount VARCHAR, bookTitle VARCHAR, seriesTitle VARCHAR, isbn VARCHAR,
	authors VARCHAR, daytime VARCHAR, baseAmount INTEGER, baseAmountUnit VARCHAR, baseAmountText VARCHAR);
CREATE TABLE ingredients (
	id INTEGER PRIMARY KEY AUTOINCREMENT, singular VARCHAR, plural VARCHAR, custom BOOLEAN);
CREATE TABLE instructions (
	id INTEGER PRIMARY KEY AUTOINCREMENT, step INTEGER, description VARCHAR, recipe_id VARCHAR,
	defaultAmount BOOLEAN);
CREATE TABLE recipe_ingredient_maps (
	id INTEGER PRIMARY KEY AUTOINCREMENT, `index` INTEGER, amount DOUBLE PRECISION, unit VARCHAR,
	recipe_id VARCHAR, ingredient_id INTEGER, originalText VARCHAR, mainIngredient BOOLEAN,
	defaultAmount BOOLEAN);
CREATE TABLE app_vars (
	id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, label VARCHAR, `row` INTEGER, `column` INTEGER);
CREATE TABLE app_var_recipe_maps (
	id INTEGER PRIMARY KEY AUTOINCREMENT, appVar_id INTEGER, recipe_id VARCHAR);
CREATE TABLE favorites (recipe_id VARCHAR);
CREATE TABLE shopping_list_items (
	id INTEGER PRIMARY KEY AUTOINCREMENT, recipeIngredientMap_id INTEGER, bought BOOLEAN,
	orderByIngredients INTEGER, orderByRecipe INTEGER);

INSERT INTO recipes (id, title, shortDescription, additionalDescription, timeTotal, timeCooking,
	colorcodeAR, colorcodeAG, colorcodeAB, colorcodeBR, colorcodeBG, colorcodeBB, calories,
	pageNumber, recipeNumber, additionalDescriptionTitle, difficulty, defaultAmount, daytime,
	baseAmount, baseAmountUnit, baseAmountText) VALUES
('r-01', 'Tomatenbrot', 'Knuspriges Brot mit Tomaten', 'Mit etwas Basilikum wird es noch frischer.', 10, 5,
	200, 60, 50, 110, 30, 25, '280 kcal', 12, 1, 'Tipp', 1, '1', 'morgens', 1, 'Portion', '1 Portion'),
('r-02', 'Gurkensalat mit Dill', 'Frischer Salat', 'Den Salat erst kurz vor dem Essen salzen.', 15, 0,
	60, 140, 80, 30, 80, 45, '90 kcal', 14, 2, 'Tipp', 1, '1', 'mittags', 1, 'Portion', '1 Portion'),
('r-03', 'Linsensuppe', 'Wärmende Suppe', 'Die Suppe lässt sich gut einfrieren.', 45, 35,
	150, 90, 40, 90, 50, 20, '350 kcal', 20, 3, 'Tipp', 2, '1', 'abends', 1, 'Portion', '1 Portion'),
('r-04', 'Ofengemüse mit Feta', 'Gemüse vom Blech', 'Statt Feta passt auch Mozzarella.', 40, 30,
	220, 140, 30, 130, 80, 15, '410 kcal', 22, 4, 'Tipp', 2, '1', 'abends', 1, 'Portion', '1 Portion');

INSERT INTO ingredients (id, singular, plural, custom) VALUES
(1, 'Tomate', 'Tomaten', 0), (2, 'Scheibe Brot', 'Scheiben Brot', 0), (3, 'Olivenöl', '', 0),
(4, 'Gurke', 'Gurken', 0), (5, 'Dill', '', 0), (6, 'Joghurt', '', 0), (7, 'Linsen', '', 0),
(8, 'Zwiebel', 'Zwiebeln', 0), (9, 'Karotte', 'Karotten', 0), (10, 'Paprika', 'Paprika', 0),
(11, 'Feta', '', 0);

-- defaultAmount 1: amounts for one portion; 0: the alternative amounts for two portions
INSERT INTO recipe_ingredient_maps (`index`, amount, unit, recipe_id, ingredient_id, originalText,
	mainIngredient, defaultAmount) VALUES
(1, 1, '', 'r-01', 1, '1 Tomate', 1, 1),
(2, 2, '', 'r-01', 2, '2 Scheiben Brot', 0, 1),
(3, 1, 'EL', 'r-01', 3, '1 EL Olivenöl', 0, 1),
(1, 2, '', 'r-01', 1, '2 Tomaten', 1, 0),
(2, 4, '', 'r-01', 2, '4 Scheiben Brot', 0, 0),
(3, 2, 'EL', 'r-01', 3, '2 EL Olivenöl', 0, 0),
(1, 0.5, '', 'r-02', 4, '1/2 Gurke', 1, 1),
(2, 1, 'TL', 'r-02', 5, '1 TL Dill', 0, 1),
(3, 50, 'g', 'r-02', 6, '50 g Joghurt', 0, 1),
(1, 1, '', 'r-02', 4, '1 Gurke', 1, 0),
(2, 2, 'TL', 'r-02', 5, '2 TL Dill', 0, 0),
(3, 100, 'g', 'r-02', 6, '100 g Joghurt', 0, 0),
(1, 80, 'g', 'r-03', 7, '80 g Linsen', 1, 1),
(2, 1, '', 'r-03', 8, '1 Zwiebel', 0, 1),
(3, 1, '', 'r-03', 9, '1 Karotte', 0, 1),
(1, 160, 'g', 'r-03', 7, '160 g Linsen', 1, 0),
(2, 2, '', 'r-03', 8, '2 Zwiebeln', 0, 0),
(3, 2, '', 'r-03', 9, '2 Karotten', 0, 0),
(1, 1, '', 'r-04', 10, '1 Paprika', 1, 1),
(2, 0.5, '', 'r-04', 8, '1/2 Zwiebel', 0, 1),
(3, 50, 'g', 'r-04', 11, '50 g Feta', 0, 1),
(1, 2, '', 'r-04', 10, '2 Paprika', 1, 0),
(2, 1, '', 'r-04', 8, '1 Zwiebel', 0, 0),
(3, 100, 'g', 'r-04', 11, '100 g Feta', 0, 0);

INSERT INTO instructions (step, description, recipe_id, defaultAmount) VALUES
(1, 'Das Brot rösten.', 'r-01', 1),
(2, 'Die Tomate in Scheiben schneiden, auf das Brot legen und mit Öl beträufeln.', 'r-01', 1),
(1, 'Die Brote rösten.', 'r-01', 0),
(2, 'Die Tomaten in Scheiben schneiden, auf die Brote legen und mit Öl beträufeln.', 'r-01', 0),
(1, 'Die Gurke in dünne Scheiben hobeln.', 'r-02', 1),
(2, 'Mit Joghurt und Dill mischen.', 'r-02', 1),
(1, 'Die Gurken in dünne Scheiben hobeln.', 'r-02', 0),
(2, 'Mit Joghurt und Dill mischen.', 'r-02', 0),
(1, 'Zwiebel und Karotte würfeln und andünsten.', 'r-03', 1),
(2, 'Linsen und 400 ml Wasser zugeben und 30 Minuten kochen.', 'r-03', 1),
(1, 'Zwiebeln und Karotten würfeln und andünsten.', 'r-03', 0),
(2, 'Linsen und 800 ml Wasser zugeben und 30 Minuten kochen.', 'r-03', 0),
(1, 'Paprika und Zwiebel in Streifen schneiden und auf ein Blech geben.', 'r-04', 1),
(2, 'Den Feta darüberbröseln und 25 Minuten bei 200 °C backen.', 'r-04', 1),
(1, 'Paprika und Zwiebeln in Streifen schneiden und auf ein Blech geben.', 'r-04', 0),
(2, 'Den Feta darüberbröseln und 25 Minuten bei 200 °C backen.', 'r-04', 0);

-- the search grid: 3 rows of 2 columns, one choice per row
INSERT INTO app_vars (id, name, label, `row`, `column`) VALUES
(1, 'breakfast', 'Frühstück', 0, 0), (2, 'main', 'Hauptgericht', 0, 1),
(3, 'quick', 'Schnell', 1, 0), (4, 'elaborate', 'Aufwendig', 1, 1),
(5, 'warm', 'Warm', 2, 0), (6, 'cold', 'Kalt', 2, 1);

INSERT INTO app_var_recipe_maps (appVar_id, recipe_id) VALUES
(1, 'r-01'), (3, 'r-01'), (6, 'r-01'),
(2, 'r-02'), (3, 'r-02'), (6, 'r-02'),
(2, 'r-03'), (4, 'r-03'), (5, 'r-03'),
(2, 'r-04'), (4, 'r-04'), (5, 'r-04');
